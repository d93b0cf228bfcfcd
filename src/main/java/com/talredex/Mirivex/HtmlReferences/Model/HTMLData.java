/*
 * Holds a tree of folder entries: the root keeps a list of Levels, and each Levels node carries
 * its own fields plus a nested list of child Levels, so the same type repeats at every depth.
 * Every scalar field is a String, including the dates, the inactive flag and the sort order, so
 * callers must parse them themselves. Both classes implement Serializable, so the whole tree can
 * be written out as one object.
 */
package com.talredex.Mirivex.HtmlReferences.Model;

import java.io.Serializable;
import java.util.List;

public class HTMLData implements Serializable {
    List<Levels> Level;

    public List<Levels> getLevel() {
        return Level;
    }

    public static class Levels implements Serializable{
        String CampusId;
        String CreatedOn;
        String Description;
        String FolderId;
        String Inactive;
        String InstanceId;
        String ModifiedOn;
        String ModuleId;
        String ParentFolderId;
        String SortOrder;
        String SubmoduleId;
        String Title;
        String iServGuid;
        /**
         * Child entries of this node, typed the same as the root's list. Nothing here initialises
         * it, so it stays null unless it is assigned elsewhere or setLevel is called.
         */
        List<Levels> Level;

        public String getTitle() {
            return Title;
        }

        public String getParentFolderId() {
            return ParentFolderId;
        }

        public String getFolderId() {
            return FolderId;
        }

        public String getDescription() {
            return Description;
        }

        public String getInactive() {
            return Inactive;
        }

        public String getSortOrder() {
            return SortOrder;
        }

        public String getInstanceId() {
            return InstanceId;
        }

        public String getModuleId() {
            return ModuleId;
        }

        public String getSubmoduleId() {
            return SubmoduleId;
        }

        public String getCreatedOn() {
            return CreatedOn;
        }

        public String getModifiedOn() {
            return ModifiedOn;
        }

        public String getCampusId() {
            return CampusId;
        }

        public String getiServGuid() {
            return iServGuid;
        }

        public List<Levels> getLevel() {
            return Level;
        }

        /**
         * This is the only setter in either class. It stores the given list reference itself
         * rather than copying it, so later changes to that list show up in this node.
         */
        public void setLevel(List<Levels> level) {
            Level = level;
        }
    }


}
