package com.zalvolin.ibintegrator.objc.project;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the Xcode project file, which stands for a folder and lists its children.
 */
public final class GroupEntry extends Entry {
    private final List<Entry> children = new ArrayList<>();

    public GroupEntry(String id) {
        super(id);
    }

    public final List<Entry> getChildren() {
        return children;
    }
}
