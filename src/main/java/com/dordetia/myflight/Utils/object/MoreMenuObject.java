/*
 * Models a settings menu as nested lists: the root holds setting groups, each group holds list
 * entries with a group title, icon and title, and each entry holds child rows with their own title
 * and icon. Every list accessor stores and returns the given list reference itself, so changes
 * made through a returned list show up in the object.
 */
package com.dordetia.myflight.Utils.object;

import java.util.List;

public class MoreMenuObject {
    private List<SettingEntity> setting;

    public void setSetting(List<SettingEntity> setting) {
        this.setting = setting;
    }

    public List<SettingEntity> getSetting() {
        return setting;
    }

    /**
     * SettingEntity, ListEntity and ChildEntity are inner classes, not static ones, so each
     * instance needs an enclosing instance, created as outer.new SettingEntity() and so on down
     * the chain.
     */
    public class SettingEntity {
        private List<ListEntity> list;

        public void setList(List<ListEntity> list) {
            this.list = list;
        }

        public List<ListEntity> getList() {
            return list;
        }

        public class ListEntity {
            private String groupTitle;
            private String icon;
            private String title;
            private List<ChildEntity> child;

            public String getGroupTitle() {
                return groupTitle;
            }

            public void setGroupTitle(String groupTitle) {
                this.groupTitle = groupTitle;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getIcon() {
                return icon;
            }

            public String getTitle() {
                return title;
            }

            /**
             * The accessor pair for the child field is named ChildList rather than Child.
             */
            public void setChildList(List<ChildEntity> child) {
                this.child = child;
            }

            public List<ChildEntity> getChildList() {
                return child;
            }

            public class ChildEntity {
                private String childTitle;
                private String childIcon;

                public void setChildTitle(String childTitle) {
                    this.childTitle = childTitle;
                }

                public void setChildIcon(String childIcon) {
                    this.childIcon = childIcon;
                }

                public String getChildTitle() {
                    return childTitle;
                }

                public String getChildIcon() {
                    return childIcon;
                }
            }
        }
    }
}
