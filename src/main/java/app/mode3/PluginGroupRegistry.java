/*
 * Holds static groups of plugin names and answers whether two names share a group. A second static
 * table looks up a mapped name for an original name. Both are shared across the process.
 */
package app.mode3;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * 插件名称映射表
 */
public final class PluginGroupRegistry {
    /**
     * 插件名集合
     */
    private static HashSet pluginSets = new HashSet(30);

    /**
     * 插件名与映射名对照表
     */
    private static final HashMap<String, String> aliasMap = new HashMap(30);

    /**
     * 注册一组插件名
     *
     * @param sets sets
     */
    public static void registerSet(HashSet sets) {
        // Adds the whole set as one element, so pluginSets holds sets of names; one name may
        // appear in several groups.
        pluginSets.add(sets);
    }

    /**
     * 获取映射后的插件名
     *
     * @param oriName 原插件名
     * @return 新插件名
     */
    public static String getMappedName(String oriName) {
        return aliasMap.get(oriName);
    }

    /**
     * 判断两个插件名是否属于同一集合
     *
     * @param set1 set1
     * @param set2 set2
     * @return boolean
     */
    public static boolean isInSameSet(String set1, String set2) {

        // Equal names, including two nulls, count as the same set before any group is checked.
        if (Objects.equals(set1, set2)) {
            return true;
        }
        // The answer comes from the first group met in HashSet order that holds set1; later groups
        // holding set1 are not checked.
        for (Set pluginSet : (HashSet<Set>) pluginSets) {
            for (String name : (Set<String>) pluginSet) {
                if (name.equals(set1)) {
                    return pluginSet.contains(set2);
                }
            }
        }
        return false;

    }
}
