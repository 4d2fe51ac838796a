// Functions the pages of a module call: layers, slideshows (films), exercises and the formula
// magnifier. Image paths are relative to the pages in pages/.

// The element with the id name and its style.
function getObj(name)
{
  this.obj = document.getElementById(name);
  this.style = this.obj.style;
}

// Places the element id at x, y pixels from the top left corner of the element ref.
function setElementPosition(ref, id, x, y)
{
  var box = document.getElementById(ref).getBoundingClientRect();
  var element = new getObj(id);
  element.style.left = (box.left + window.pageXOffset + parseInt(x)) + 'px';
  element.style.top = (box.top + window.pageYOffset + parseInt(y)) + 'px';
}

//----------------------------------------------------------------------- buttons

function buttonImage(file)
{
  var image = new Image();
  image.src = '../Images/' + file;
  return image;
}

var left_normal = buttonImage('left_n.gif'), left_over = buttonImage('left_o.gif');
var left_down = buttonImage('left_d.gif'), left_no = buttonImage('left_0.gif');
var right_normal = buttonImage('right_n.gif'), right_over = buttonImage('right_o.gif');
var right_down = buttonImage('right_d.gif'), right_no = buttonImage('right_0.gif');
var up_normal = buttonImage('up_n.gif'), up_over = buttonImage('up_o.gif');
var up_down = buttonImage('up_d.gif');

function filmbutton(name, image)
{
  document.images[name].src = image.src;
}

//----------------------------------------------------------------------- layers

// The close button of the layer name is the image name-img.
function layerbutton(name, image)
{
  filmbutton(name + '-img', image);
}

// Brings the layer name, kept off screen, into the visible part of the page.
function movein(name)
{
  var layer = new getObj(name);
  layer.style.left = (window.pageXOffset + 100) + 'px';
  layer.style.top = (window.pageYOffset + 100) + 'px';
  layer.style.visibility = 'visible';
}

function moveout(name)
{
  new getObj(name).style.left = '-1000px';
}

//----------------------------------------------------------------------- slideshows

// film[n] holds the number of the frame shown (2 before the first), the id of the film layer,
// the film's name and, from index 3 on, the frames: lists of actions "SEP:element,x,y;" (place
// relative to the film layer), "SE:element;" (show), "HE:element;" (hide) and
// "ME:element,x,y;" (move there). Each frame goes on from the one before it. filmFrames[n]
// collects the elements the film has shown, so that resetFilm can hide them.
var film = new Array();
var filmFrames = new Array();

function showFrame(f, ff, k)
{
  var actions = f[k].split(';');
  for (var i = 0; i < actions.length - 1; i++)
  {
    var code = actions[i].substring(0, actions[i].indexOf(':'));
    var arg = actions[i].substring(actions[i].indexOf(':') + 1).split(',');
    var element = new getObj(arg[0]);
    if (ff.indexOf(arg[0]) == -1) ff.push(arg[0]);
    if (code == 'SE' || code == 'HE')
      element.style.visibility = (code == 'SE') ? 'visible' : 'hidden';
    else
    {
      element.style.transition = (code == 'ME') ? 'left 1s, top 1s' : '';
      setElementPosition(f[1], arg[0], arg[1], arg[2]);
    }
  }
}

function nextFrame(f, ff)
{
  if (f[0] < f.length - 1) showFrame(f, ff, ++f[0]);
}

// Waits for the page to be laid out before the first frame is placed.
function verified_nextFrame(f, ff)
{
  if (document.readyState == 'complete') nextFrame(f, ff);
  else window.addEventListener('load', function () { nextFrame(f, ff); });
}

function resetFilm(f, ff)
{
  for (var i = 0; i < ff.length; i++) new getObj(ff[i]).style.visibility = 'hidden';
  f[0] = 2;
}

// Shows frame k by playing the frames up to it again.
function randomFrame(f, ff, k)
{
  resetFilm(f, ff);
  while (f[0] < k && f[0] < f.length - 1) nextFrame(f, ff);
}

function prevFrame(f, ff)
{
  if (f[0] > 3) randomFrame(f, ff, f[0] - 1);
}

// Draft mode: lists the frames of the film just defined in a window of their own.
function openFilmEditor()
{
  var f = film[film.length - 1];
  var win = window.open('', 'FilmEditor' + (film.length - 1), 'width=400,height=300,scrollbars');
  var text = f[2] + '\n';
  for (var k = 3; k < f.length; k++) text += (k - 2) + ': ' + f[k] + '\n';
  win.document.write('<pre>' + text.replace(/</g, '&lt;') + '</pre>');
  win.document.close();
}

//----------------------------------------------------------------------- exercises

// Checks exercise n in form: the answers exercise<n>answer[k] (alternatives split by "|") of the
// fields Answer<n><k>, the choices exercise<n>multiplechoice[m][c] (check boxes
// Choice<n><m><c>, or radio buttons Choice<n><m>) and the hotspots exercise<n>hotspot[h] chosen
// against exercise<n>answerhotspot[h]. Shows the result images and the sum of the points that
// report(id, right, type, response) returns for the items.
function checkExercise(n, form, report)
{
  var answers = window['exercise' + n + 'answer'];
  var choices = window['exercise' + n + 'multiplechoice'];
  var chosen = window['exercise' + n + 'hotspot'];
  var hotspots = window['exercise' + n + 'answerhotspot'];
  var points = 0, allRight = true, right, response, k, c;

  for (k in answers)
  {
    response = form['Answer' + n + k].value;
    right = ('|' + answers[k] + '|').indexOf('|' + response + '|') != -1;
    showResult('AnswerImage' + n + k, right);
    points += report('exercise' + n + 'answer' + k, right, 'fill-in', response);
    allRight = allRight && right;
  }
  for (k in choices)
  {
    right = true;
    response = '';
    for (c in choices[k])
    {
      var box = form['Choice' + n + k + c] || form['Choice' + n + k][c - 1];
      right = right && box.checked == choices[k][c];
      if (box.checked) response += (response ? ',' : '') + c;
    }
    showResult('MultipleChoiceImage' + n + k, right);
    points += report('exercise' + n + 'multiplechoice' + k, right, 'choice', response);
    allRight = allRight && right;
  }
  for (k in hotspots)
  {
    right = chosen[k] == hotspots[k];
    points += report('exercise' + n + 'hotspot' + k, right, 'choice', '' + chosen[k]);
    allRight = allRight && right;
  }
  showResult('ExerciseImage' + n, allRight);
  if (form['pointsexercise' + n]) form['pointsexercise' + n].value = points;
}

function showResult(image, right)
{
  if (document.images[image])
    document.images[image].src = right ? '../Images/aw_good.gif' : '../Images/aw_bad.gif';
}

// The Kontrolle button outside SCORM: the points are kept in the frameset (index.htm).
function evaluateExercises(n, form)
{
  checkExercise(n, form, function (id, right)
  {
    var points = right ? top.pointsmax[id] : 0;
    top.pointsall += points - top.points[id];
    top.points[id] = points;
    top.visited[id] = true;
    top.right[id] = right;
    return points;
  });
}

//----------------------------------------------------------------------- formulas

// Shows the formula applet name twice as large in a window of its own.
function DisplayMagnify(name)
{
  var applet = document.getElementsByName(name)[0].cloneNode(true);
  var width = 2 * applet.getAttribute('width'), height = 2 * applet.getAttribute('height');
  applet.setAttribute('width', width);
  applet.setAttribute('height', height);
  var win = window.open('', 'Magnify', 'width=' + (width + 40) + ',height=' + (height + 40));
  win.document.write('<base href="' + document.URL + '">' + applet.outerHTML);
  win.document.close();
}
