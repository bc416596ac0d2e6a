// Stand-in for com.orangegangsters.github.swipyrefreshlayout (SwipyRefreshLayout), which no
// registry here serves: the edges a pull may start from.
package com.orangegangsters.github.swipyrefreshlayout.library;

public enum SwipyRefreshLayoutDirection {
    TOP, BOTTOM, BOTH
}
