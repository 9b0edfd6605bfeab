// Plays the networks of an exported animation one after the other. The export gives every node
// the id "y.node.g<stage>.<node id>" and every edge the class "e.g<stage> ..."; stage g0 starts
// visible, the others transparent. Each step fades the current stage out and the next one in,
// while the nodes that appear in both stages glide from their old to their new position.
// A click on the drawing pauses or resumes the animation.
(function () {
	var STEP_MS = 1500;      // duration of one transition
	var HOLD_MS = 1000;      // time a stage is shown before the next transition
	var FRAMES = 30;

	var svg = document.documentElement;
	var stages = [];         // stages[k] = { nodes: {id: element}, elements: [element] }
	var current = 0;
	var paused = false;

	function stageOf(name) {
		var m = /^g(\d+)$/.exec(name);
		return m ? parseInt(m[1], 10) : -1;
	}

	function stage(k) {
		if (!stages[k]) {
			stages[k] = { nodes: {}, elements: [] };
		}
		return stages[k];
	}

	function collect() {
		var all = svg.getElementsByTagName("*");
		for (var i = 0; i < all.length; i++) {
			var e = all[i];
			var id = e.getAttribute("id") || "";
			var cls = e.getAttribute("class") || "";
			var m = /^y\.node\.(g\d+)\.(.*)$/.exec(id);
			if (m) {
				var k = stageOf(m[1]);
				stage(k).nodes[m[2]] = e;
				stage(k).elements.push(e);
			} else if (cls.indexOf("e.g") === 0) {
				var k2 = stageOf(cls.split(" ")[0].substring(2));
				if (k2 >= 0) {
					stage(k2).elements.push(e);
				}
			}
		}
	}

	function centre(e) {
		var b = e.getBBox();
		return { x: b.x + b.width / 2, y: b.y + b.height / 2 };
	}

	function setOpacity(list, value) {
		for (var i = 0; i < list.length; i++) {
			list[i].setAttribute("opacity", value);
		}
	}

	function transition(from, to, done) {
		var a = stages[from], b = stages[to];
		// nodes of the next stage that were in this one start at their old position
		var moves = [];
		for (var id in b.nodes) {
			if (a.nodes[id]) {
				var p = centre(a.nodes[id]), q = centre(b.nodes[id]);
				moves.push({ e: b.nodes[id], dx: p.x - q.x, dy: p.y - q.y });
			}
		}
		var frame = 0;
		function tick() {
			frame++;
			var t = frame / FRAMES;
			setOpacity(a.elements, 1 - t);
			setOpacity(b.elements, t);
			for (var i = 0; i < moves.length; i++) {
				var m = moves[i];
				m.e.setAttribute("transform", "translate(" + (m.dx * (1 - t)) + "," + (m.dy * (1 - t)) + ")");
				m.e.setAttribute("opacity", 1);
			}
			if (frame < FRAMES) {
				setTimeout(tick, STEP_MS / FRAMES);
			} else {
				setOpacity(a.elements, 0);
				done();
			}
		}
		tick();
	}

	function next() {
		if (paused || stages.length < 2) {
			return;
		}
		var to = (current + 1) % stages.length;
		transition(current, to, function () {
			current = to;
			setTimeout(next, HOLD_MS);
		});
	}

	function start() {
		collect();
		// drop gaps (stages without elements)
		stages = stages.filter(function (s) { return s; });
		svg.addEventListener("click", function () {
			paused = !paused;
			if (!paused) {
				next();
			}
		}, false);
		setTimeout(next, HOLD_MS);
	}

	if (document.readyState === "complete") {
		start();
	} else {
		window.addEventListener("load", start, false);
	}
})();
