// Plays the networks of an exported animation one after the other. The export gives every node
// the id "y.node.g<stage>.<node id>" and every edge the class "e.g<stage> ..." and the id
// "y.edge.g<stage>.<number>.<source>-<target>"; stage g0 starts visible, the others transparent.
// Each step fades the current stage out and the next one in, while the nodes that appear in both
// stages glide from their old to their new position. The root element's onload or onclick starts
// it through one of the three functions at the end.
(function () {
	var STEP_MS = 1500;      // duration of one transition (speed of animateWithoutControls)
	var HOLD_MS = 1000;      // time a stage is shown before the next transition (its delay)
	var FRAMES = 30;

	var svg = document.documentElement;
	var stages = [];         // stages[k] = { nodes: {id: element}, links: {id: element}, elements: [element] }
	var current = 0;
	var playing = false;
	var busy = false;        // a transition is running
	var highlightLinks = false;

	function stageOf(name) {
		var m = /^g(\d+)$/.exec(name);
		return m ? parseInt(m[1], 10) : -1;
	}

	function stage(k) {
		if (!stages[k]) {
			stages[k] = { nodes: {}, links: {}, elements: [] };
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
					stage(k2).links[id.replace(/^y\.edge\.g\d+\./, "")] = e;
					stage(k2).elements.push(e);
				}
			}
		}
		// drop gaps (stages without elements)
		stages = stages.filter(function (s) { return s; });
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

	// draws a link red or in its own colours; paths keep their own fill (none)
	function mark(e, on) {
		var parts = e.getElementsByTagName("*");
		for (var i = 0; i < parts.length; i++) {
			if (parts[i].tagName !== "path") {
				parts[i].style.stroke = parts[i].style.fill = on ? "red" : "";
			}
		}
	}

	function transition(from, to, done) {
		var a = stages[from], b = stages[to];
		// links that go or come at this step are red until the next step
		if (highlightLinks) {
			for (var k in a.links) {
				mark(a.links[k], !b.links[k]);
			}
			for (var l in b.links) {
				mark(b.links[l], !a.links[l]);
			}
		}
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

	function step(to) {
		if (busy || stages.length < 2) {
			return;
		}
		busy = true;
		to = (to + stages.length) % stages.length;
		transition(current, to, function () {
			current = to;
			busy = false;
			if (playing) {
				setTimeout(next, HOLD_MS);
			}
		});
	}

	function next() {
		if (playing) {
			step(current + 1);
		}
	}

	function play(on) {
		playing = on;
		next();
	}

	// makes the drawing 30 higher and returns the baseline of a text in the new strip at its bottom
	function strip() {
		var h = parseFloat(svg.getAttribute("height"));
		svg.setAttribute("height", h + 30);
		return h + 22;
	}

	function text(x, y, s, onclick) {
		var t = document.createElementNS("http://www.w3.org/2000/svg", "text");
		t.setAttribute("x", x);
		t.setAttribute("y", y);
		t.setAttribute("stroke", "none");
		t.setAttribute("font-size", "16px");
		t.textContent = s;
		if (onclick) {
			t.setAttribute("cursor", "pointer");
			t.addEventListener("click", onclick, false);
		}
		svg.appendChild(t);
		return t;
	}

	// buttons below the drawing: previous stage, play/pause, next stage
	window.initControls = function (evt) {
		collect();
		var y = strip();
		text(10, y, "<<", function () { step(current - 1); });
		var button = text(40, y, "play", function () {
			play(!playing);
			button.textContent = playing ? "pause" : "play";
		});
		text(95, y, ">>", function () { step(current + 1); });
	};

	// plays the stages, speed and delay in seconds; when started by a click, further clicks pause
	// and resume
	window.animateWithoutControls = function (evt, onclick, highlight, speed, delay) {
		if (stages.length) {
			play(!playing);
			return;
		}
		collect();
		highlightLinks = highlight;
		STEP_MS = speed * 1000;
		HOLD_MS = delay * 1000;
		play(true);
	};

	// writes the program's name below the drawing; called on load when a click starts the animation
	window.insertCaldenia = function () {
		text(10, strip(), "caldenia");
	};
})();
