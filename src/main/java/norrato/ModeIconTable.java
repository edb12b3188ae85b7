/*
 * Holds static lookup tables keyed by integer mode id. One maps a mode to a three-entry array of
 * resource ids, one maps a mode to a single title id, and one maps a mode to an exit key string.
 * All three maps are filled once in the static initializer and afterwards only read by the query
 * methods. Those methods box their int argument so it matches the Integer keys stored by put. Two
 * entries depend on a configuration bit mask read during initialization, and absent modes give
 * null from getIcons, -1 from getTitleId and false from both has methods.
 */
package norrato;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;

import java.util.HashMap;

/**
 * Resource table for icon, title and description of smart capture modes.
 */
public final class ModeIconTable {

    /**
     * Mode id to int[3]. Several ids hold arrays with equal contents, and ids 1 and 114 share one
     * array instance.
     */
    private static HashMap iconsByMode;

    /**
     * Mode id to a single Integer resource id. Only 14 and 15 are present, so every other id reads
     * as -1 through getTitleId.
     */
    private static HashMap titlesByMode;

    /**
     * Mode id to exit key string; only mode 2 has one.
     */
    private static HashMap exitKeysByMode;

    static {
        // These arrays are built before the maps exist, each holding three resource ids. The put
        // calls below decide which mode ids reach each array, and an array with no put is never
        // stored.
        int[] mode1Icons = new int[]{2131231413, 2131887673, 2131886420};
        int[] mode19Icons = new int[]{2131231402, 2131887664, 2131887813};
        int[] mode20Icons = new int[]{2131231404, 2131887665, 2131887813};
        int[] mode22Icons = new int[]{2131231409, 2131887861, 2131886417};
        int[] mode23Icons = new int[]{2131231421, 2131887875, 2131887845};
        int[] mode24Icons = new int[]{2131231408, 2131887859, 2131887825};
        int[] mode25Icons = new int[]{2131231403, 2131887917, 2131886415};
        int[] mode26Icons = new int[]{2131231422, 2131887914, 2131886412};
        int[] mode27Icons = new int[]{2131231411, 2131887918, 2131886419};
        int[] mode28Icons = new int[]{2131231400, 2131887916, 2131886414};
        int[] mode29Icons = new int[]{2131231401, 2131887915, 2131886413};
        int[] mode30Icons = new int[]{2131231416, 2131887675, 2131886422};
        int[] mode31Icons = new int[]{2131231375, 2131887674, 2131886421};
        int[] mode34Icons = new int[]{2131231374, 2131887900, 2131887883};
        // Modes 34 and 37 to 41 use equal contents in separate arrays, so writing into one leaves
        // the others unchanged.
        int[] mode37Icons = new int[]{2131231375, 2131887900, 2131887883};
        int[] mode38Icons = new int[]{2131231375, 2131887900, 2131887883};
        int[] mode39Icons = new int[]{2131231375, 2131887900, 2131887883};
        int[] mode40Icons = new int[]{2131231375, 2131887900, 2131887883};
        int[] mode41Icons = new int[]{2131231375, 2131887900, 2131887883};
        int[] mode42Icons = new int[]{2131231395, 2131887902, 2131887885};
        int[] mode43Icons = new int[]{2131231355, 2131887902, 2131887885};
        int[] mode44Icons = new int[]{2131231379, 2131887904, 2131886416};
        // Declared out of numeric order, as is its put; a HashMap does not depend on insertion
        // order.
        int[] mode32Icons = new int[]{2131231383, 2131887905, 2131886416};
        int[] mode45Icons = new int[]{2131231356, 2131887903, 2131887886};
        int[] mode47Icons = new int[]{2131231356, 2131887902, 2131887885};
        int[] mode48Icons = new int[]{2131231356, 2131887902, 2131887885};
        int[] mode49Icons = new int[]{2131231368, 2131887900, 2131887883};
        int[] mode50Icons = new int[]{2131231349, 2131887900, 2131887883};
        int[] mode51Icons = new int[]{2131231392, 2131887900, 2131887883};
        int[] mode53Icons = new int[]{2131231347, 2131887900, 2131887883};
        int[] mode54Icons = new int[]{2131231385, 2131887900, 2131887883};
        int[] mode55Icons = new int[]{2131231390, 2131887900, 2131887883};
        int[] mode57Icons = new int[]{2131231380, 2131887900, 2131887883};
        int[] mode58Icons = new int[]{2131231382, 2131887908, 2131887883};
        int[] mode59Icons = new int[]{2131231375, 2131887907, 2131887883};
        int[] mode60Icons = new int[]{2131231393, 2131887900, 2131887883};
        int[] mode62Icons = new int[]{2131231365, 2131887900, 2131887883};
        // Same contents as mode23Icons, but a separate array object.
        int[] mode67Icons = new int[]{2131231421, 2131887875, 2131887845};
        int[] mode68Icons = new int[]{2131231377, 2131887900, 2131887883};
        int[] mode69Icons = new int[]{2131231375, 2131887900, 2131887883};
        int[] mode70Icons = new int[]{2131231375, 2131887900, 2131887883};
        int[] mode71Icons = new int[]{2131231375, 2131887900, 2131887883};
        int[] mode72Icons = new int[]{2131231348, 2131887901, 2131887883};
        int[] mode73Icons = new int[]{2131231379, 2131887909, 2131886416};
        int[] mode74Icons = new int[]{2131231352, 2131887900, 2131887883};
        int[] mode75Icons = new int[]{2131231350, 2131887900, 2131887883};
        int[] mode76Icons = new int[]{2131231354, 2131887900, 2131887883};
        int[] mode77Icons = new int[]{2131231387, 2131887900, 2131887883};
        int[] mode79Icons = new int[]{2131231358, 2131887900, 2131887883};
        int[] mode80Icons = new int[]{2131231393, 2131887900, 2131887883};
        int[] mode81Icons = new int[]{2131231394, 2131887900, 2131887883};
        int[] mode82Icons = new int[]{2131231370, 2131887900, 2131887883};
        int[] mode83Icons = new int[]{2131231362, 2131887900, 2131887883};
        int[] mode84Icons = new int[]{2131231376, 2131887900, 2131887883};
        int[] mode85Icons = new int[]{2131231381, 2131887900, 2131887883};
        int[] mode86Icons = new int[]{2131231357, 2131887900, 2131887883};
        int[] mode87Icons = new int[]{2131231351, 2131887900, 2131887883};
        int[] mode88Icons = new int[]{2131231378, 2131887900, 2131887883};
        int[] mode89Icons = new int[]{2131231363, 2131887900, 2131887883};
        int[] mode90Icons = new int[]{2131231364, 2131887900, 2131887883};
        int[] mode91Icons = new int[]{2131231372, 2131887900, 2131887883};
        int[] mode92Icons = new int[]{2131231386, 2131887900, 2131887883};
        int[] mode93Icons = new int[]{2131231396, 2131887900, 2131887883};
        int[] mode94Icons = new int[]{2131231389, 2131887900, 2131887883};
        int[] mode95Icons = new int[]{2131231371, 2131887900, 2131887883};
        int[] mode96Icons = new int[]{2131231397, 2131887900, 2131887883};
        int[] mode97Icons = new int[]{2131231373, 2131887900, 2131887883};
        int[] mode100Icons = new int[]{2131231359, 2131887900, 2131887883};
        int[] mode101Icons = new int[]{2131231388, 2131887900, 2131887883};
        int[] mode102Icons = new int[]{2131231369, 2131887900, 2131887883};
        int[] mode103Icons = new int[]{2131231399, 2131887900, 2131887883};
        int[] mode104Icons = new int[]{2131231361, 2131887900, 2131887883};
        int[] mode105Icons = new int[]{2131231361, 2131887900, 2131887883};
        int[] mode106Icons = new int[]{2131231360, 2131887900, 2131887883};
        int[] mode107Icons = new int[]{2131231360, 2131887900, 2131887883};
        int[] mode110Icons = new int[]{2131231391, 2131887900, 2131887883};

        // These are raw HashMaps, so getIcons and getTitleId cast the stored values on the way
        // out.
        iconsByMode = new HashMap();
        // An initial capacity of 0 still works, because the map grows on the two puts below.
        titlesByMode = new HashMap(0);
        exitKeysByMode = new HashMap();
        // Modes 14 and 15 also get icon arrays below, so both tables answer for them.
        titlesByMode.put(15, 2131887869);
        titlesByMode.put(14, 2131887857);
        iconsByMode.put(1, mode1Icons);
        // Modes 2 to 18 get inline arrays with no local name. Mode 10's contents equal mode24Icons
        // but are a separate object.
        iconsByMode.put(2, new int[]{2131231410, 2131886629, 2131886418});
        iconsByMode.put(7, new int[]{2131231407, 2131887858, 2131887822});
        iconsByMode.put(8, new int[]{2131231420, 2131887873, 2131887841});
        iconsByMode.put(9, new int[]{2131231405, 2131887856, 2131887819});
        iconsByMode.put(10, new int[]{2131231408, 2131887859, 2131887825});
        iconsByMode.put(11, new int[]{2131231423, 2131887876, 2131886416});
        iconsByMode.put(12, new int[]{2131231415, 2131887870, 2131886416});
        iconsByMode.put(13, new int[]{2131231417, 2131887871, 2131886416});
        iconsByMode.put(14, new int[]{2131231406, 2131887666, 2131886416});
        iconsByMode.put(15, new int[]{2131231412, 2131887672, 2131886416});
        iconsByMode.put(16, new int[]{2131231418, 2131887677, 2131886416});
        iconsByMode.put(18, new int[]{2131231419, 2131887872, 2131887839});
        // Icons flagged in the taboo configuration are left out.
        if ((CustomConfigurationUtil.getTabooIconsConfig(AppUtil.getContext()) & 2) != 2) {
            // The bit with value 2 drops mode 19. Example: mask 3 drops both 19 and 20, mask 2
            // drops only 19, and mask 0 keeps both.
            iconsByMode.put(19, mode19Icons);
        }
        // The mask is read again here rather than reused. The bit with value 1 drops mode 20,
        // after which hasIcons(20) is false and getIcons(20) is null. Both reads happen once, at
        // class initialization, so later configuration changes do not alter the table.
        if ((CustomConfigurationUtil.getTabooIconsConfig(AppUtil.getContext()) & 1) != 1) {
            iconsByMode.put(20, mode20Icons);
        }
        iconsByMode.put(22, mode22Icons);
        iconsByMode.put(23, mode23Icons);
        iconsByMode.put(24, mode24Icons);
        iconsByMode.put(25, mode25Icons);
        iconsByMode.put(26, mode26Icons);
        iconsByMode.put(27, mode27Icons);
        iconsByMode.put(28, mode28Icons);
        iconsByMode.put(29, mode29Icons);
        iconsByMode.put(30, mode30Icons);
        iconsByMode.put(31, mode31Icons);
        iconsByMode.put(34, mode34Icons);
        iconsByMode.put(37, mode37Icons);
        iconsByMode.put(38, mode38Icons);
        iconsByMode.put(39, mode39Icons);
        iconsByMode.put(40, mode40Icons);
        iconsByMode.put(41, mode41Icons);
        iconsByMode.put(42, mode42Icons);
        iconsByMode.put(43, mode43Icons);
        iconsByMode.put(44, mode44Icons);
        iconsByMode.put(32, mode32Icons);
        iconsByMode.put(45, mode45Icons);
        iconsByMode.put(47, mode47Icons);
        iconsByMode.put(48, mode48Icons);
        iconsByMode.put(49, mode49Icons);
        iconsByMode.put(50, mode50Icons);
        iconsByMode.put(51, mode51Icons);
        iconsByMode.put(53, mode53Icons);
        iconsByMode.put(54, mode54Icons);
        iconsByMode.put(55, mode55Icons);
        iconsByMode.put(57, mode57Icons);
        iconsByMode.put(58, mode58Icons);
        iconsByMode.put(59, mode59Icons);
        iconsByMode.put(60, mode60Icons);
        iconsByMode.put(62, mode62Icons);
        iconsByMode.put(67, mode67Icons);
        iconsByMode.put(68, mode68Icons);
        iconsByMode.put(69, mode69Icons);
        iconsByMode.put(70, mode70Icons);
        iconsByMode.put(71, mode71Icons);
        iconsByMode.put(72, mode72Icons);
        iconsByMode.put(73, mode73Icons);
        iconsByMode.put(74, mode74Icons);
        iconsByMode.put(75, mode75Icons);
        iconsByMode.put(76, mode76Icons);
        iconsByMode.put(77, mode77Icons);
        iconsByMode.put(79, mode79Icons);
        iconsByMode.put(80, mode80Icons);
        iconsByMode.put(81, mode81Icons);
        iconsByMode.put(82, mode82Icons);
        iconsByMode.put(83, mode83Icons);
        iconsByMode.put(84, mode84Icons);
        iconsByMode.put(85, mode85Icons);
        iconsByMode.put(86, mode86Icons);
        iconsByMode.put(87, mode87Icons);
        iconsByMode.put(88, mode88Icons);
        iconsByMode.put(89, mode89Icons);
        iconsByMode.put(90, mode90Icons);
        iconsByMode.put(91, mode91Icons);
        iconsByMode.put(92, mode92Icons);
        iconsByMode.put(93, mode93Icons);
        iconsByMode.put(94, mode94Icons);
        iconsByMode.put(95, mode95Icons);
        iconsByMode.put(96, mode96Icons);
        iconsByMode.put(97, mode97Icons);
        iconsByMode.put(100, mode100Icons);
        iconsByMode.put(101, mode101Icons);
        iconsByMode.put(102, mode102Icons);
        iconsByMode.put(103, mode103Icons);
        iconsByMode.put(104, mode104Icons);
        iconsByMode.put(105, mode105Icons);
        iconsByMode.put(106, mode106Icons);
        iconsByMode.put(107, mode107Icons);
        iconsByMode.put(110, mode110Icons);
        // Mode 114 points at the same array object as mode 1, so a write through either lookup
        // changes both.
        iconsByMode.put(114, mode1Icons);
        // The only exit key, so hasExitKey(2) is the single true case.
        exitKeysByMode.put(2, "smart_assistant_zalnoria_exit");
    }

    /**
     * Reads the exit key of mode 0; the value is not used.
     */
    public static void touchExitKey() {
        String key = (String) exitKeysByMode.get(0);
    }

    /**
     * Get icons of specified mode.
     *
     * @param modeId modeId
     * @return icons
     */
    public static int[] getIcons(int modeId) {
        // Returns the stored array itself, not a copy, so a caller that writes into it changes the
        // table. Modes without an entry, such as 0 or 17, give null.
        return (int[]) iconsByMode.get(modeId);
    }

    /**
     * Query title resource id.
     *
     * @param modeId modeId
     * @return get mode title string ID, or -1 if none
     */
    public static int getTitleId(int modeId) {
        Object id = titlesByMode.get(modeId);
        // The Integer is unboxed only when present. Example: 15 gives its stored id, while 1 gives
        // -1 because it has icons but no title entry.
        return id == null ? -1 : (Integer) id;
    }

    /**
     * has exit key.
     *
     * @param modeId modeId
     * @return whether has exit key
     */
    public static boolean hasExitKey(int modeId) {
        // Tests key presence only; the string stored for the key is not read.
        return exitKeysByMode.containsKey(modeId);
    }

    /**
     * Whether have icons of specified mode.
     *
     * @param modeId modeId
     * @return whether icons exist
     */
    public static boolean hasIcons(int modeId) {
        if (modeId == 0) {
            return false;
        }
        // Ids dropped by the taboo mask report false here, matching the null that getIcons returns
        // for them.
        return iconsByMode.containsKey(modeId);
    }
}
