// Each page of a SCORM export is a SCO. loadPage starts its LMS session and reads the results
// of earlier visits back from cmi.suspend_data ("id=result=points;" for each exercise item), so
// that isExerciseCorrect can fill in right answers again; addExercise reports an item to the
// LMS; unloadPage stores the results and the score and ends the session. parent.pointsall sums
// the points over the pages for the result element.

var results = new Object();
var finished = false;

function loadPage()
{
  doLMSInitialize();
  if (doLMSGetValue('cmi.core.lesson_status') == 'not attempted')
    doLMSSetValue('cmi.core.lesson_status', 'incomplete');
  var entries = doLMSGetValue('cmi.suspend_data').split(';');
  for (var i = 0; i < entries.length; i++)
  {
    var entry = entries[i].split('=');
    if (entry.length == 3) results[entry[0]] = { result: entry[1], points: Number(entry[2]) };
  }
}

function unloadPage(status)
{
  if (finished) return;
  finished = true;
  var data = '', score = 0;
  for (var id in results)
  {
    data += id + '=' + results[id].result + '=' + results[id].points + ';';
    score += results[id].points;
  }
  doLMSSetValue('cmi.suspend_data', data);
  doLMSSetValue('cmi.core.score.raw', score);
  var lessonStatus = doLMSGetValue('cmi.core.lesson_status');
  if (lessonStatus != 'completed' && lessonStatus != 'passed')
    doLMSSetValue('cmi.core.lesson_status', status);
  doLMSCommit();
  doLMSFinish();
}

// Reports the item id as interaction: type (fill-in, choice, performance), correct response
// (not reported), the learner's response, result (correct, wrong, neutral) and the points reached.
function addExercise(id, type, correct, response, result, points)
{
  var n = doLMSGetValue('cmi.interactions._count');
  doLMSSetValue('cmi.interactions.' + n + '.id', id);
  doLMSSetValue('cmi.interactions.' + n + '.type', type);
  doLMSSetValue('cmi.interactions.' + n + '.student_response', response);
  doLMSSetValue('cmi.interactions.' + n + '.result', result);
  var before = results[id] ? results[id].points : 0;
  results[id] = { result: result, points: points };
  parent.pointsall = (parent.pointsall == null ? 0 : parent.pointsall) + points - before;
}

function isExerciseCorrect(id)
{
  return results[id] != null && results[id].result == 'correct';
}

// The Kontrolle button of SCORM pages: checks exercise n (checkExercise in style.js) and
// reports each item to the LMS.
function evaluateExercisesForLMS(n, form)
{
  checkExercise(n, form, function (id, right, type, response)
  {
    var points = right ? pointsmax[id] : 0;
    addExercise(id, type, '', response, right ? 'correct' : 'wrong', points);
    return points;
  });
}
