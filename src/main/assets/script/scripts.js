window.onload = function () {
	var divMain = document.getElementById('divMain');
	if (divMain)
		divMain.style.opacity = 1;
};
