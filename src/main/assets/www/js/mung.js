// shows a push alarm's text on the page
function alam_change(boardtype, id, text, push_type) {
	document.getElementById('alam').textContent = text;
}

// back key on mypage / mytown: back to the home page
function checkBack() {
	location.href = '../index/index.html';
}

// shows a query parameter of the page in the element of the same name
function showParam(name) {
	var m = new RegExp('[?&]' + name + '=([^&]*)').exec(location.search);
	document.getElementById(name).textContent = m ? decodeURIComponent(m[1]) : '';
}
