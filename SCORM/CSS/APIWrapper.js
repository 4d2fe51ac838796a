// Calls of the SCORM 1.2 run-time API that the LMS offers as the object API in a window above
// the page (a parent frame or the opener). Without an LMS every call does nothing.

var apiHandle = null;

function findAPI(win)
{
  while (win.API == null && win.parent != null && win.parent != win) win = win.parent;
  return win.API;
}

function getAPI()
{
  if (apiHandle == null)
  {
    apiHandle = findAPI(window);
    if (apiHandle == null && window.opener != null) apiHandle = findAPI(window.opener);
  }
  return apiHandle;
}

function doLMSInitialize()
{
  return getAPI() == null ? 'false' : String(getAPI().LMSInitialize(''));
}

function doLMSFinish()
{
  return getAPI() == null ? 'false' : String(getAPI().LMSFinish(''));
}

function doLMSGetValue(name)
{
  return getAPI() == null ? '' : String(getAPI().LMSGetValue(name));
}

function doLMSSetValue(name, value)
{
  return getAPI() == null ? 'false' : String(getAPI().LMSSetValue(name, String(value)));
}

function doLMSCommit()
{
  return getAPI() == null ? 'false' : String(getAPI().LMSCommit(''));
}
