// initTimeGraph(data): data = [{"time":"09:30","price":10.02}, ...], the day's prices in time order.
// Draws the price line over the 240 trading minutes (09:30-11:30, 13:00-15:00) with the first and
// last time under it and the day's high and low beside it.
function minuteOf(time) {
	var hm = String(time).split(":");
	var m = parseInt(hm[0], 10) * 60 + parseInt(hm[1], 10);
	return m <= 690 ? m - 570 : 120 + (m - 780);
}

function initTimeGraph(data) {
	var canvas = document.getElementById("graph");
	var w = canvas.width = canvas.clientWidth || 320;
	var h = canvas.height = canvas.clientHeight;
	var ctx = canvas.getContext("2d");
	ctx.clearRect(0, 0, w, h);
	if (!data || !data.length) {
		return;
	}
	var high = data[0].price, low = data[0].price;
	for (var i = 1; i < data.length; i++) {
		high = Math.max(high, data[i].price);
		low = Math.min(low, data[i].price);
	}
	var span = high - low || 1;
	var left = 40, top = 10, right = w - 10, bottom = h - 20;
	ctx.strokeStyle = "#cccccc";
	ctx.strokeRect(left, top, right - left, bottom - top);
	ctx.strokeStyle = "#1e6fd0";
	ctx.lineWidth = 2;
	ctx.beginPath();
	for (var j = 0; j < data.length; j++) {
		var x = left + (right - left) * Math.max(0, Math.min(240, minuteOf(data[j].time))) / 240;
		var y = bottom - (bottom - top) * (data[j].price - low) / span;
		if (j == 0) {
			ctx.moveTo(x, y);
		} else {
			ctx.lineTo(x, y);
		}
	}
	ctx.stroke();
	ctx.fillStyle = "#333333";
	ctx.font = "11px sans-serif";
	ctx.fillText(high.toFixed(2), 2, top + 10);
	ctx.fillText(low.toFixed(2), 2, bottom);
	ctx.fillText("09:30", left, h - 5);
	ctx.fillText("15:00", right - 30, h - 5);
}
