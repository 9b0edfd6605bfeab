# Stand-in for the RSiena R package, which no registry reachable here serves. Written from the
# calls that the Java side (de.caldenia.rSiena) sends over Rserve; it defines only those functions
# and returns objects of the shape the Java side reads. It is the R code of the stand-in package
# stubs/R/RSiena, installed with R CMD INSTALL stubs/R/RSiena, so that require(RSiena) succeeds.
#
# What it does, computed from the data given:
# - sienaNet/sienaDependent, coCovar, varCovar, coDyadCovar, varDyadCovar wrap the data;
#   sienaDataCreate / sienaDataCreateFromSession collect them into a data object.
# - getEffects lists rate effects and a set of evaluation effects of one-mode networks
#   (structural effects, ego/alter/similarity effects of actor covariates, dyadic covariates).
#   Behaviour variables are kept in the data but get no effects.
# - siena07 estimates by the method of moments: a stochastic actor-oriented model is simulated
#   from each observed wave to the next; the parameters are moved by Robbins-Monro steps until the
#   simulated statistics match the observed ones (rate: the observed distance between waves;
#   evaluation effects: their statistics in the later waves). With nsub = 0 it only simulates at
#   the initial values. The estimation is always the (unconditional) method of moments; cond only
#   decides the form of the answer (rates apart from theta, as RSiena's conditional answer).
# RSiena runs parallel random streams with rlecuyer; the stand-in runs in one process and uses none
# of it (stubs/R/rlecuyer is an empty stand-in package for the program's require(rlecuyer)).

# ---------------------------------------------------------------- data

sienaNet <- function(netarray, type = c("oneMode", "bipartite", "behavior"), nodeSet = "Actors",
                     sparse = FALSE, allowOnly = TRUE) {
  type <- match.arg(type)
  if (type == "behavior") {
    netarray <- as.matrix(netarray)
    n <- nrow(netarray)
    obs <- ncol(netarray)
    netarray <- array(netarray, dim = c(n, 1, obs))
  } else {
    if (length(dim(netarray)) != 3) stop("a network needs an array n x n x waves")
    if (dim(netarray)[3] < 2) stop("at least two waves are needed")
  }
  storage.mode(netarray) <- "double"
  attr(netarray, "type") <- type
  attr(netarray, "sparse") <- FALSE
  attr(netarray, "nodeSet") <- nodeSet
  attr(netarray, "netdims") <- dim(netarray)
  attr(netarray, "allowOnly") <- allowOnly
  attr(netarray, "structural") <- any(netarray %in% c(10, 11))
  attr(netarray, "missing") <- any(is.na(netarray))
  class(netarray) <- "sienaDependent"
  netarray
}

sienaDependent <- sienaNet

.covariate <- function(val, cls, centered, nodeSet) {
  storage.mode(val) <- "double"
  attr(val, "centered") <- centered
  attr(val, "nodeSet") <- nodeSet
  attr(val, "mean") <- mean(val, na.rm = TRUE)
  attr(val, "range") <- diff(range(val, na.rm = TRUE))
  class(val) <- cls
  val
}

coCovar <- function(val, centered = TRUE, nodeSet = "Actors")
  .covariate(as.vector(val), "coCovar", centered, nodeSet)

varCovar <- function(val, centered = TRUE, nodeSet = "Actors")
  .covariate(as.matrix(val), "varCovar", centered, nodeSet)

coDyadCovar <- function(val, centered = TRUE, nodeSets = c("Actors", "Actors"))
  .covariate(as.matrix(val), "coDyadCovar", centered, nodeSets)

varDyadCovar <- function(val, centered = TRUE, nodeSets = c("Actors", "Actors"))
  .covariate(val, "varDyadCovar", centered, nodeSets)

# the data object from a named list of variables
.sienaData <- function(vars) {
  kinds <- sapply(vars, function(v) class(v)[1])
  depvars <- vars[kinds == "sienaDependent"]
  if (length(depvars) == 0) stop("no dependent variable")
  n <- attr(depvars[[1]], "netdims")[1]
  obs <- attr(depvars[[1]], "netdims")[3]
  for (nm in names(vars)) {
    v <- vars[[nm]]
    attr(v, "name") <- nm
    d <- if (is.null(dim(v))) length(v) else dim(v)
    ok <- switch(class(v)[1],
                 sienaDependent = d[1] == n && d[3] == obs,
                 coCovar = d[1] == n,
                 varCovar = d[1] == n && d[2] == obs - 1,
                 coDyadCovar = all(d == c(n, n)),
                 varDyadCovar = all(d == c(n, n, obs - 1)),
                 FALSE)
    if (!ok) stop("variable ", nm, " does not fit ", n, " actors and ", obs, " waves")
    vars[[nm]] <- v
  }
  kinds <- sapply(vars, function(v) class(v)[1])
  structure(list(nodeSets = list(Actors = paste0("Actor", seq_len(n))),
                 observations = obs,
                 depvars = vars[kinds == "sienaDependent"],
                 cCovars = vars[kinds == "coCovar"],
                 vCovars = vars[kinds == "varCovar"],
                 dycCovars = vars[kinds == "coDyadCovar"],
                 dyvCovars = vars[kinds == "varDyadCovar"],
                 compositionChange = list()),
            class = "siena")
}

sienaDataCreate <- function(..., nodeSets = NULL, getDocumentation = FALSE) {
  vars <- list(...)
  nms <- names(vars)
  exprs <- as.list(substitute(list(...)))[-1]
  if (is.null(nms)) nms <- rep("", length(vars))
  nms[nms == ""] <- sapply(exprs[nms == ""], function(e) paste(deparse(e), collapse = ""))
  names(vars) <- nms
  .sienaData(vars)
}

# reads a Siena session file (csv: Filename, Period, ActorSet, Format, Object Name, Type, Selected,
# MissingValues, NonZeroCodes, NbrOfActors); the data files are matrices (one row per actor)
sienaDataCreateFromSession <- function(filename, session = NULL, modelName = "Siena", edited = FALSE, files = NULL) {
  ses <- read.csv(filename, strip.white = TRUE, stringsAsFactors = FALSE, check.names = FALSE)
  names(ses) <- tolower(gsub("[^A-Za-z]", "", names(ses)))
  if (!is.null(ses$selected)) ses <- ses[toupper(substr(ses$selected, 1, 1)) == "Y", ]
  readOne <- function(row) {
    m <- as.matrix(read.table(row$filename))
    miss <- suppressWarnings(as.numeric(strsplit(as.character(row$missingvalues), " ")[[1]]))
    nonzero <- suppressWarnings(as.numeric(strsplit(as.character(row$nonzerocodes), " ")[[1]]))
    if (row$type == "network") {
      m[!is.na(m) & m %in% nonzero[!is.na(nonzero)]] <- 1
      m[!is.na(m) & !(m %in% c(1, 10, 11))] <- 0
    }
    m[!is.na(m) & m %in% miss[!is.na(miss)]] <- NA
    m
  }
  vars <- list()
  for (obj in unique(ses$objectname)) {
    rows <- ses[ses$objectname == obj, ]
    type <- rows$type[1]
    if (type == "network") {
      periods <- as.numeric(rows$period)
      mats <- lapply(order(periods), function(k) readOne(rows[k, ]))
      n <- nrow(mats[[1]])
      vars[[obj]] <- sienaNet(array(unlist(mats), dim = c(n, n, length(mats))))
    } else if (type == "behavior") {
      vars[[obj]] <- sienaNet(readOne(rows[1, ]), type = "behavior")
    } else if (type == "constant covariate") {
      m <- readOne(rows[1, ])
      for (k in seq_len(ncol(m))) vars[[paste0(obj, if (ncol(m) > 1) k else "")]] <- coCovar(m[, k])
    } else if (type == "changing covariate") {
      vars[[obj]] <- varCovar(readOne(rows[1, ]))
    } else if (type == "constant dyadic covariate") {
      vars[[obj]] <- coDyadCovar(readOne(rows[1, ]))
    } else if (type == "changing dyadic covariate") {
      periods <- as.numeric(rows$period)
      mats <- lapply(order(periods), function(k) readOne(rows[k, ]))
      n <- nrow(mats[[1]])
      vars[[obj]] <- varDyadCovar(array(unlist(mats), dim = c(n, n, length(mats))))
    } else {
      stop("session type not handled here: ", type)
    }
  }
  list(OK = TRUE, mydata = .sienaData(vars), modelName = modelName)
}

# ---------------------------------------------------------------- effects

# ties of wave w as 0/1 (structural values 10/11 as 0/1, missing as given by "fill")
.ties <- function(x, w, fill = NULL) {
  m <- x[, , w]
  m[!is.na(m) & m == 10] <- 0
  m[!is.na(m) & m == 11] <- 1
  if (!is.null(fill)) m[is.na(m)] <- fill[is.na(m)]
  m[is.na(m)] <- 0
  diag(m) <- 0
  m
}

.structuralEffects <- data.frame(
  shortName = c("density", "recip", "transTrip", "transMedTrip", "cycle3", "transTies",
                "inPop", "outPop", "inAct", "outAct"),
  effectName = c("outdegree (density)", "reciprocity", "transitive triplets",
                 "transitive mediated triplets", "3-cycles", "transitive ties",
                 "indegree - popularity", "outdegree - popularity", "indegree - activity",
                 "outdegree - activity"),
  functionName = c("Number of ties", "Number of reciprocated ties", "Number of transitive triplets",
                   "Number of transitive mediated triplets", "3-cycles", "Number of transitive ties",
                   "Sum of squared indegrees", "Sum of indegrees x outdegrees",
                   "Sum of indegrees x outdegrees", "Sum of squared outdegrees"),
  include = c(TRUE, TRUE, rep(FALSE, 8)),
  stringsAsFactors = FALSE)

getEffects <- function(x, nintn = 10, behNintn = 4, getDocumentation = FALSE) {
  rows <- list()
  add <- function(name, shortName, effectName, functionName, type, include, initialValue,
                  interaction1 = "", period = NA_character_) {
    rows[[length(rows) + 1]] <<- data.frame(
      name = name, effectName = effectName, functionName = functionName, shortName = shortName,
      interaction1 = interaction1, type = type, include = include, fix = FALSE, test = FALSE,
      initialValue = initialValue, parm = 0, period = period, rateType = NA_character_,
      stringsAsFactors = FALSE)
  }
  for (nm in names(x$depvars)) {
    dv <- x$depvars[[nm]]
    if (attr(dv, "type") != "oneMode") next
    obs <- attr(dv, "netdims")[3]
    n <- attr(dv, "netdims")[1]
    for (m in seq_len(obs - 1)) {
      a <- .ties(dv, m)
      b <- .ties(dv, m + 1, fill = a)
      add(nm, "Rate", paste0("constant ", nm, " rate (period ", m, ")"),
          paste0("Amount of network change in period ", m), "rate", TRUE,
          max(sum(a != b) / n, 0.1), period = as.character(m))
    }
    dens <- mean(sapply(seq_len(obs), function(w) sum(.ties(dv, w)) / (n * (n - 1))))
    dens <- min(max(dens, 0.01), 0.99)
    for (k in seq_len(nrow(.structuralEffects))) {
      e <- .structuralEffects[k, ]
      add(nm, e$shortName, e$effectName, e$functionName, "eval", e$include,
          if (e$shortName == "density") log(dens / (1 - dens)) else 0)
    }
    for (cv in c(names(x$cCovars), names(x$vCovars))) {
      add(nm, "egoX", paste(cv, "ego"), paste("Sum of ties x", cv, "of ego"), "eval", FALSE, 0, cv)
      add(nm, "altX", paste(cv, "alter"), paste("Sum of ties x", cv, "of alter"), "eval", FALSE, 0, cv)
      add(nm, "simX", paste(cv, "similarity"), paste("Sum of ties x", cv, "similarity"), "eval", FALSE, 0, cv)
    }
    for (dc in c(names(x$dycCovars), names(x$dyvCovars))) {
      add(nm, "X", dc, paste("Sum of ties x", dc), "eval", FALSE, 0, dc)
    }
  }
  if (length(rows) == 0) stop("no one-mode network among the dependent variables")
  eff <- do.call(rbind, rows)
  eff$effectNumber <- seq_len(nrow(eff))
  rownames(eff) <- NULL
  class(eff) <- c("sienaEffects", "data.frame")
  eff
}

includeEffects <- function(myeff, ..., include = TRUE, name = myeff$name[1], type = "eval",
                           interaction1 = "") {
  shortNames <- as.character(as.list(substitute(list(...)))[-1])
  sel <- myeff$shortName %in% shortNames & myeff$name == name & myeff$type == type &
    (interaction1 == "" | myeff$interaction1 == interaction1)
  myeff$include[sel] <- include
  myeff
}

# ---------------------------------------------------------------- report

print01Report <- function(data, myeff = NULL, modelname = "Siena", session = NULL, getDocumentation = FALSE) {
  out <- file(paste0(modelname, ".out"), "w")
  on.exit(close(out))
  w <- function(...) cat(..., "\n", file = out, sep = "")
  w("Siena data report (stand-in), model ", modelname, ", ", date())
  w("observations: ", data$observations)
  for (nm in names(data$depvars)) {
    dv <- data$depvars[[nm]]
    d <- attr(dv, "netdims")
    w("\ndependent variable ", nm, " (", attr(dv, "type"), "), ", d[1], " actors")
    if (attr(dv, "type") != "oneMode") next
    for (m in seq_len(d[3])) {
      a <- .ties(dv, m)
      w("  wave ", m, ": ", sum(a), " ties, density ", format(sum(a) / (d[1] * (d[1] - 1)), digits = 3),
        ", missing ", sum(is.na(dv[, , m])) - sum(is.na(diag(dv[, , m]))))
    }
    for (m in seq_len(d[3] - 1)) {
      a <- .ties(dv, m)
      b <- .ties(dv, m + 1, fill = a)
      off <- row(a) != col(a)
      w("  period ", m, ": 0->0 ", sum(a == 0 & b == 0 & off), ", 0->1 ", sum(a == 0 & b == 1),
        ", 1->0 ", sum(a == 1 & b == 0), ", 1->1 ", sum(a == 1 & b == 1), ", distance ", sum(a != b))
    }
  }
  for (kind in c("cCovars", "vCovars", "dycCovars", "dyvCovars"))
    for (nm in names(data[[kind]]))
      w("\n", kind, " ", nm, ": mean ", format(attr(data[[kind]][[nm]], "mean"), digits = 4))
  invisible(NULL)
}

# ---------------------------------------------------------------- model and estimation

sienaModelCreate <- function(fn, projname = "Siena", MaxDegree = 0, useStdInits = FALSE, n3 = 1000,
                             nsub = 4, maxlike = FALSE, cond = NA, seed = NULL, ...) {
  structure(list(projname = projname, useStdInits = useStdInits, n3 = n3, nsub = nsub,
                 maxlike = maxlike, cond = cond, seed = seed, MaxDegree = MaxDegree),
            class = "sienaModel")
}

sienaAlgorithmCreate <- sienaModelCreate

# the covariate of an effect in period m (centered), as vector (actor) or matrix (dyadic)
.covariateValues <- function(data, cv, m) {
  for (kind in c("cCovars", "vCovars", "dycCovars", "dyvCovars")) {
    v <- data[[kind]][[cv]]
    if (is.null(v)) next
    a <- unclass(v)
    val <- switch(kind, cCovars = as.vector(a), vCovars = as.vector(a[, m]),
                  dycCovars = matrix(as.vector(a), nrow(a)),
                  dyvCovars = matrix(as.vector(a[, , m]), dim(a)[1]))
    if (isTRUE(attr(v, "centered"))) val <- val - attr(v, "mean")
    val[is.na(val)] <- 0
    return(list(val = val, range = max(attr(v, "range"), 1e-10)))
  }
  stop("unknown covariate ", cv)
}

# statistic of an evaluation effect for each actor (vector over the actors)
.actorStat <- function(e, x, cov) {
  switch(e,
         density = rowSums(x),
         recip = rowSums(x * t(x)),
         transTrip = rowSums(x * (x %*% x)),
         transMedTrip = rowSums(x * (t(x) %*% x)),
         cycle3 = diag(x %*% x %*% x),
         transTies = rowSums(x * ((x %*% x) > 0)),
         inPop = as.vector(x %*% colSums(x)),
         outPop = as.vector(x %*% rowSums(x)),
         inAct = rowSums(x) * colSums(x),
         outAct = rowSums(x)^2,
         egoX = rowSums(x) * cov$val,
         altX = as.vector(x %*% cov$val),
         simX = rowSums(x * .sim(cov)),
         X = rowSums(x * cov$val),
         stop("effect not handled by the stand-in: ", e))
}

# statistic of an evaluation effect, summed over the actors
.stat <- function(e, x, cov) sum(.actorStat(e, x, cov))

.sim <- function(cov) {
  s <- 1 - abs(outer(cov$val, cov$val, "-")) / cov$range
  s - mean(s[row(s) != col(s)])
}

# change of actor i's statistic when i toggles its tie to each j (vector over j)
.change <- function(e, x, i, cov) {
  sgn <- 1 - 2 * x[i, ]
  switch(e,
         density = sgn,
         recip = sgn * x[, i],
         transTrip = sgn * (as.vector(x[i, ] %*% x) + as.vector(x %*% x[i, ])),
         transMedTrip = sgn * as.vector(x[, i] %*% x),
         cycle3 = sgn * as.vector(x %*% x[, i]),
         transTies = {
           before <- sum(x[i, ] * (as.vector(x[i, ] %*% x) > 0))
           sapply(seq_len(nrow(x)), function(j) {
             r <- x[i, ]
             r[j] <- 1 - r[j]
             sum(r * (as.vector(r %*% x) > 0)) - before
           })
         },
         inPop = sgn * (colSums(x) + 1 - x[i, ]),
         outPop = sgn * rowSums(x),
         inAct = sgn * sum(x[, i]),
         outAct = sgn * 2 * sum(x[i, ]) + 1,
         egoX = sgn * cov$val[i],
         altX = sgn * cov$val,
         simX = sgn * .sim(cov)[i, ],
         X = sgn * cov$val[i, ],
         stop("effect not handled by the stand-in: ", e))
}

# one period of the actor-oriented model from x0 (0/1) with the rate and evaluation parameters;
# fixed[i, j] marks ties that cannot change (structural values)
.simulatePeriod <- function(x0, rate, theta, effects, covs, fixed) {
  x <- x0
  n <- nrow(x)
  t <- rexp(1, n * rate)
  while (t < 1) {
    i <- sample.int(n, 1)
    u <- numeric(n)
    for (k in seq_along(effects)) {
      if (theta[k] != 0) u <- u + theta[k] * .change(effects[k], x, i, covs[[k]])
    }
    u[i] <- 0                      # staying as is
    allowed <- !fixed[i, ]
    allowed[i] <- TRUE
    u <- u - max(u[allowed])
    p <- ifelse(allowed, exp(u), 0)
    j <- sample.int(n, 1, prob = p)
    if (j != i) x[i, j] <- 1 - x[i, j]
    t <- t + rexp(1, n * rate)
  }
  x
}

siena07 <- function(x, batch = FALSE, verbose = FALSE, useCluster = FALSE, nbrNodes = 2,
                    initC = FALSE, clusterString = NULL, tt = NULL, parallelTesting = FALSE,
                    clusterIter = FALSE, clusterType = NULL, cl = NULL, data, effects,
                    returnDeps = FALSE, prevAns = NULL, thetaBound = 50, ...) {
  if (!is.null(x$seed)) set.seed(x$seed)
  eff <- effects[effects$include, ]
  if (nrow(eff) == 0) stop("no effect included")
  depnames <- unique(eff$name)
  obs <- data$observations
  p <- nrow(eff)
  if (isTRUE(x$useStdInits)) {
    std <- getEffects(data)
    eff$initialValue <- std$initialValue[match(paste(eff$name, eff$effectName), paste(std$name, std$effectName))]
  }
  theta <- eff$initialValue
  theta[is.na(theta)] <- 0
  free <- !(eff$fix | eff$test)

  # observed waves, structural values and covariates per dependent variable
  waves <- list(); fixedTies <- list(); covs <- list()
  for (nm in depnames) {
    dv <- data$depvars[[nm]]
    if (is.null(dv) || attr(dv, "type") != "oneMode") stop("the stand-in models one-mode networks only: ", nm)
    w <- list(.ties(dv, 1))
    for (m in 2:obs) w[[m]] <- .ties(dv, m, fill = w[[m - 1]])
    waves[[nm]] <- w
    fixedTies[[nm]] <- lapply(seq_len(obs), function(m) {
      f <- !is.na(dv[, , m]) & dv[, , m] %in% c(10, 11)
      dim(f) <- dim(dv)[1:2]
      f
    })
    covs[[nm]] <- lapply(seq_len(obs - 1), function(m) lapply(seq_len(p), function(k)
      if (eff$interaction1[k] == "" || eff$name[k] != nm) NULL else .covariateValues(data, eff$interaction1[k], m)))
  }

  # the statistics (in the order of eff) of observed or simulated later waves
  statistics <- function(later, earlier) {
    sapply(seq_len(p), function(k) {
      nm <- eff$name[k]
      if (eff$type[k] == "rate") {
        m <- as.numeric(eff$period[k])
        sum(later[[nm]][[m]] != earlier[[nm]][[m]])
      } else {
        sum(sapply(seq_len(obs - 1), function(m) .stat(eff$shortName[k], later[[nm]][[m]], covs[[nm]][[m]][[k]])))
      }
    })
  }
  earlier <- lapply(waves, function(w) w[-obs])
  targets <- statistics(lapply(waves, function(w) w[-1]), earlier)

  simulate <- function(th) {
    lapply(depnames, function(nm) {
      ev <- which(eff$name == nm & eff$type != "rate")
      lapply(seq_len(obs - 1), function(m) {
        r <- which(eff$name == nm & eff$type == "rate" & as.numeric(eff$period) == m)
        rate <- if (length(r) == 1) max(th[r], 0.01) else 1
        .simulatePeriod(waves[[nm]][[m]], rate, th[ev], eff$shortName[ev], covs[[nm]][[m]][ev],
                        fixedTies[[nm]][[m + 1]])
      })
    })
  }
  simStats <- function(th) {
    s <- simulate(th)
    names(s) <- depnames
    list(stats = statistics(s, earlier), nets = s)
  }

  # phase 1: derivative of the expected statistics (finite differences, common random numbers)
  D <- rep(1, p)
  nsub <- x$nsub
  if (nsub > 0 && any(free)) {
    n1 <- 7 + p
    seeds <- sample.int(.Machine$integer.max, n1)
    at <- function(th) rowMeans(sapply(seeds, function(s) { set.seed(s); simStats(th)$stats }))
    base <- at(theta)
    for (k in which(free)) {
      h <- if (eff$type[k] == "rate") 0.2 * max(theta[k], 0.1) else 0.5
      th <- theta; th[k] <- th[k] + h
      D[k] <- (at(th)[k] - base[k]) / h
    }
    # a larger parameter gives a larger expected statistic; noise must not turn the direction
    D[!is.finite(D) | D < 0.1] <- 0.1
    set.seed(seeds[1] + 1)
    # phase 2: Robbins-Monro steps, the gain halving from subphase to subphase
    gain <- 0.2
    for (sub in seq_len(nsub)) {
      iterations <- 10 + 2 * p + 5 * sub
      path <- matrix(NA, iterations, p)
      for (it in seq_len(iterations)) {
        dev <- simStats(theta)$stats - targets
        step <- gain * dev / D
        step <- pmax(pmin(step, 1), -1)
        theta[free] <- theta[free] - step[free]
        rates <- eff$type == "rate"
        theta[rates] <- pmax(theta[rates], 0.01)
        theta[free] <- pmax(pmin(theta[free], thetaBound), -thetaBound)
        path[it, ] <- theta
      }
      theta[free] <- colMeans(path)[free]
      gain <- gain / 2
    }
  }

  # per-actor statistics of the evaluation effects: [[group]][[observation]][[effect]] for the
  # observed later waves, [[group]][[period]][[effect]] for a simulation
  evalEffects <- which(eff$type != "rate")
  actorStats <- function(nets, offset) {
    per <- lapply(seq_len(obs - 1), function(m) lapply(evalEffects, function(k)
      .actorStat(eff$shortName[k], nets[[eff$name[k]]][[m]], covs[[eff$name[k]]][[m]][[k]])))
    list(c(vector("list", offset), per))
  }
  actorTargets <- actorStats(lapply(waves, function(w) w[-1]), 1)
  actorStatistics <- vector("list", 0)

  # phase 3: statistics at the estimate
  n3 <- max(x$n3, 2)
  sims <- vector("list", n3)
  sf <- matrix(NA, n3, p)
  for (r in seq_len(n3)) {
    s <- simStats(theta)
    sf[r, ] <- s$stats - targets
    if (returnDeps) {
      sims[[r]] <- list(lapply(s$nets, function(periods) lapply(periods, function(net) {
        ij <- which(net == 1, arr.ind = TRUE)
        cbind(ij[, 1], ij[, 2], rep(1, nrow(ij)))
      })))
      actorStatistics[[r]] <- actorStats(s$nets, 0)
    }
  }
  sds <- apply(sf, 2, sd)
  tstat <- colMeans(sf) / ifelse(sds > 0, sds, NA)
  covStats <- cov(sf)
  covtheta <- matrix(NA, p, p)
  if (any(free)) {
    Dinv <- diag(1 / D[free], sum(free))
    covtheta[free, free] <- Dinv %*% covStats[free, free, drop = FALSE] %*% Dinv
  }
  tested <- which(eff$test)
  testresult <- if (length(tested)) tstat[tested]^2 else NULL
  testresOverall <- if (length(tested)) sum(testresult) else NA

  # as in RSiena, the answer is conditional on the only dependent variable unless cond = FALSE or
  # maxlike: its rates then come as rate (estimates) and vrate (standard errors), and theta and
  # the rest hold the other parameters only
  cconditional <- !isTRUE(x$maxlike) && (isTRUE(x$cond) || (is.na(x$cond) && length(data$depvars) == 1))
  condname <- if (cconditional) names(data$depvars)[1] else NA_character_
  cut <- if (cconditional) eff$type == "rate" & eff$name == condname else rep(FALSE, p)
  ans <- list(OK = TRUE, theta = theta[!cut], covtheta = covtheta[!cut, !cut, drop = FALSE],
              se = sqrt(diag(covtheta))[!cut], tstat = tstat[!cut],
              dfra = diag(D, p)[!cut, !cut, drop = FALSE], targets = targets[!cut],
              estMeans = (colMeans(sf) + targets)[!cut], sf = sf[, !cut, drop = FALSE], n3 = n3,
              pp = sum(!cut), cconditional = cconditional, condname = condname,
              rate = if (cconditional) theta[cut] else NULL,
              vrate = if (cconditional) sqrt(diag(covtheta))[cut] else NULL,
              testresult = testresult, testresOverall = testresOverall,
              effects = eff, requestedEffects = eff, maxlike = x$maxlike, x = x)
  ans$actorTargets <- actorTargets
  if (returnDeps) {
    ans$sims <- sims
    ans$actorStatistics <- actorStatistics
  }
  class(ans) <- "sienaFit"

  out <- file(paste0(x$projname, ".out"), "a")
  cat("\nEstimates (stand-in, method of moments), ", date(), "\n", file = out, sep = "")
  cat(sprintf("%-45s %10.4f (%8.4f)  t = %7.3f\n", paste(eff$name, eff$effectName), theta,
              sqrt(diag(covtheta)), tstat), file = out, sep = "")
  close(out)
  ans
}
