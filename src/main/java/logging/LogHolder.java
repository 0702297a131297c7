/*
 * Exposes one shared LogTree instance through a static constant.
 */
package logging;

import logtree.LogTree;

public final class LogHolder {
    public static final LogTree TREE = new LogTree();

    private LogHolder() {
    }
}
