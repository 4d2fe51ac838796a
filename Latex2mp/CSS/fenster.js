// Image windows: index.htm loads this file for the pages (top.openBild, top.closeWin), SCORM
// pages load it themselves.

// Opens the image img in a window of its own named name, sized to the image, and returns it.
function openBild(img, name)
{
  return window.open(img.src, name, 'width=' + ((img.width || 400) + 20) + ',height='
                     + ((img.height || 300) + 20) + ',resizable,scrollbars');
}

function closeWin(win)
{
  if (win && !win.closed) win.close();
}
