package com.huawei.camera2.api.plugin.function.impl;

import android.content.Context;

import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;

import java.util.Objects;

/**
 * 功能间互斥参数，为作用在其他Function上的控制条件
 * 当{@link com.huawei.camera2.api.plugin.function.FunctionInterface#getConflictParams(String)}中声明了该类的实例后，
 * {@link #disable()}决定FeatureId对应的ui是否可用，
 * {@link #hide()}决定ui是否可见，
 * {@link #restoreDefault()}决定是否restore默认值，
 * {@link #getLimitedValueSet(boolean)}决定可用取值范围，
 * {@link #getDisabledValueSet(boolean)}决定不可用取值范围
 */

public class ConflictParam implements ConflictParamInterface {
    /**
     * Defaults describe a param that changes nothing: enabled, visible, modifiable, no value sets,
     * no tip.
     */
    private boolean disabled = false;
    private boolean modifiable = true; // default, all value can modifiable
    private boolean isRestoreDefault = false;
    private boolean shouldPersist = false;
    private String info = null;

    /**
     * The "ToUi" sets limit what the menu shows; the "ToValue" sets limit the value actually
     * applied. Either may be null, meaning no restriction from this param.
     */
    private ValueSetInterface limitedValueSetToUi = null;
    private ValueSetInterface limitedValueSetToValue = null;
    private ValueSetInterface disabledValueSetToUi = null;
    private ValueSetInterface disabledValueSetToValue = null;
    private boolean visible = true;
    private String disabledTipString = null;
    private int disabledTipId = 0;
    private boolean isOneTime = false;

    /**
     * constructor
     */
    public ConflictParam() {
    }

    /**
     * constructor
     *
     * @param cpi the conflict param object to be appended
     */
    public ConflictParam(ConflictParamInterface cpi) {
        // and another ConflictParamInterface object to myself
        and(cpi);
    }

    /**
     * The first copy from cpi is wrapped in a new ValueSet so later and/union calls change this
     * object's own set rather than the set held by cpi.
     */
    private void andValueSet(ConflictParamInterface cpi) {
        // value sets sent to ui: limited sets are intersected, disabled sets are united
        ValueSetInterface cpiValueSet = cpi.getLimitedValueSet(false);
        ValueSetInterface cpiDisableVS = cpi.getDisabledValueSet(false);

        // A null limited set from cpi adds no restriction, so the current set is kept as is.
        if (cpiValueSet != null) {
            if (limitedValueSetToUi != null) {
                limitedValueSetToUi.and(cpiValueSet);
            } else {
                // Intersection starts from a copy; with sets {a,b,c} then {b,c,d} the result is
                // {b,c}.
                limitedValueSetToUi = new ValueSet(cpiValueSet);
            }
        }

        if (cpiDisableVS != null) {
            if (disabledValueSetToUi != null) {
                disabledValueSetToUi.union(cpiDisableVS);
            } else {
                // Union starts from a copy; with disabled {a} then {d} the result is {a,d}.
                disabledValueSetToUi = new ValueSet(cpiDisableVS);
            }
        }

        // same merge for the value sets sent to value
        cpiValueSet = cpi.getLimitedValueSet(true);
        cpiDisableVS = cpi.getDisabledValueSet(true);

        if (cpiValueSet != null) {
            if (limitedValueSetToValue != null) {
                limitedValueSetToValue.and(cpiValueSet);
            } else {
                limitedValueSetToValue = new ValueSet(cpiValueSet);
            }
        }
        if (cpiDisableVS != null) {
            if (disabledValueSetToValue != null) {
                disabledValueSetToValue.union(cpiDisableVS);
            } else {
                disabledValueSetToValue = new ValueSet(cpiDisableVS);
            }
        }
    }

    /**
     * merge a conflict param with 'this', for the case that there are multiple functions affecting a target uiElement
     *
     * @param cpi conflict param to be appended
     */
    @Override
    public final void and(ConflictParamInterface cpi) {
        // A null param is treated as "no conflict" and leaves this param unchanged.
        if (cpi == null) {
            return;
        }
        // Flags only ever move toward the restrictive side: once disabled, hidden, unmodifiable,
        // restore or persist is set, merging can never clear it.
        if (cpi.isDisabled()) {
            disable();
        }
        if (!cpi.isVisible()) {
            hide();
        }
        if (!cpi.isModifiable()) {
            modifiable = false;
        }
        // Tips come only from another ConflictParam; the first non-empty tip id and tip string
        // win, and later params never overwrite them.
        if ((cpi instanceof ConflictParam)) {
            // get tipId if exists
            if ((disabledTipId == 0) && (((ConflictParam)cpi).getDisabledTipId() != 0)) {
                disabledTipId = ((ConflictParam)cpi).getDisabledTipId();
            }
            // get tipString if exists
            if ((getDisabledTipString() == null) && (((ConflictParam)cpi).getDisabledTipString() != null)) {
                disabledTipString = ((ConflictParam)cpi).getDisabledTipString();
            }
        }
        if (cpi.isRestoreDefault()) {
            restoreDefault();
        }
        if (cpi.shouldPersist()) {
            persist();
        }
        // Unlike the tips, a later non-null special info replaces the earlier one.
        String newInfo = cpi.specialInfo();
        if (newInfo != null) {
            specialInfo(newInfo);
        }
        andValueSet(cpi);
    }

    /**
     * disable the FeatureId for the conflict param declared
     *
     * @return this conflict param itself
     */
    public ConflictParam disable() {
        disabled = true;
        return this;
    }

    /**
     * disable the FeatureId for the conflict param declared, and set the tip to ui
     *
     * @param tipStringId the tip string id from strings.xml
     * @return this conflict param itself
     */
    public ConflictParam disable(int tipStringId) {
        // Only one tip source is kept: the string is cleared so the resource id takes effect in
        // getDisabledTip.
        disabled = true;
        disabledTipString = null;
        disabledTipId = tipStringId;
        return this;
    }

    /**
     * disable the FeatureId for the conflict param declared, and set the tip to ui
     *
     * @param tip the tip string
     * @return this conflict param itself
     */
    public ConflictParam disable(String tip) {
        // Clearing the id keeps the given string as the only tip; a null tip leaves no tip at all.
        disabled = true;
        disabledTipString = tip;
        disabledTipId = 0;
        return this;
    }

    /**
     * disable modifiable the FeatureId for the conflict param declared, and set the tip to ui
     *
     * @param tipStringId the tip string id from strings.xml
     * @return this conflict param itself
     */
    public ConflictParam disableModifiable(int tipStringId) {
        // Marks the value as not modifiable but leaves the ui enabled, unlike disable.
        modifiable = false;
        disabledTipString = null;
        disabledTipId = tipStringId;
        return this;
    }

    /**
     * check if the two ConflictParam equal
     *
     * @param o the object to be compared
     * @return true if equal
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class match, so a subclass instance never equals a plain ConflictParam; the
        // instanceof check below then always passes.
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        if (!(o instanceof ConflictParam)) {
            return false;
        }
        ConflictParam that = (ConflictParam)o;

        // Compares every field, including the one-time flag and both value-set directions, in step
        // with hashCode.
        return (disabled == that.disabled) && (modifiable == that.modifiable)
                && (isRestoreDefault == that.isRestoreDefault) && (shouldPersist == that.shouldPersist)
                && (visible == that.visible) && (disabledTipId == that.disabledTipId)
                && (isOneTime == that.isOneTime) && Objects.equals(info, that.info)
                && Objects.equals(limitedValueSetToValue, that.limitedValueSetToValue)
                && Objects.equals(disabledTipString, that.disabledTipString)
                && Objects.equals(disabledValueSetToValue, that.disabledValueSetToValue)
                && Objects.equals(disabledValueSetToUi, that.disabledValueSetToUi)
                && Objects.equals(limitedValueSetToUi, that.limitedValueSetToUi);
    }

    /**
     * get the tip to be displayed
     *
     * @param context context for Android UI processing
     * @return a tipping message string
     */
    @Override
    public String getDisabledTip(Context context) {
        // disabledTipString first, if set it is used instead of the string resource
        if (disabledTipString != null) {
            // A set tip string takes priority over the resource id.
            return disabledTipString;
        }
        // otherwise use disabledTipId if disabledTipId > 0
        if ((context != null) && (disabledTipId > 0)) {
            // Ids of 0 or below, or a null context, give no tip and null is returned.
            return context.getString(disabledTipId);
        }
        return null;
    }

    /**
     * get the tip resource string id
     *
     * @return the id of the tip strings resource
     */
    public int getDisabledTipId() {
        return disabledTipId;
    }

    /**
     * get the tip string
     *
     * @return the disabled tip string
     */
    public String getDisabledTipString() {
        return disabledTipString;
    }

    /**
     * get disabled value set
     *
     * @param isValue the sending direction that the value set used
     * @return the instance of value set
     */
    @Override
    public ValueSetInterface getDisabledValueSet(boolean isValue) {
        // true selects the set applied to the value, false the set shown in the ui.
        return isValue ? disabledValueSetToValue : disabledValueSetToUi;
    }

    /**
     * get limited value set
     *
     * @param isValue the sending direction that the value set used
     * @return the instance of value set
     */
    @Override
    public ValueSetInterface getLimitedValueSet(boolean isValue) {
        return isValue ? limitedValueSetToValue : limitedValueSetToUi;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals so equal params hash alike.
        return Objects.hash(disabled, modifiable, isRestoreDefault, shouldPersist, info, limitedValueSetToUi,
                disabledValueSetToUi, limitedValueSetToValue, disabledValueSetToValue, visible, disabledTipString,
                disabledTipId, isOneTime);
    }

    /**
     * hide the ui for the conflict param declared
     *
     * @return this conflict param itself
     */
    public ConflictParam hide() {
        visible = false;
        return this;
    }

    /**
     * show the ui for the conflict param declared
     *
     * @return this conflict param itself
     */
    public ConflictParam show() {
        visible = true;
        return this;
    }

    /**
     * is disabled
     *
     * @return true if disabled
     */
    @Override
    public boolean isDisabled() {
        return disabled;
    }

    /**
     * is modifiable
     *
     * @return true if modifiable
     */
    @Override
    public boolean isModifiable() {
        return modifiable;
    }

    /**
     * is one time
     *
     * @return true if one time
     */
    public boolean isOneTime() {
        return isOneTime;
    }

    /**
     * whether need restore to default
     *
     * @return true if it need restore default
     */
    @Override
    public boolean isRestoreDefault() {
        return isRestoreDefault;
    }

    /**
     * is visible
     *
     * @return visible
     */
    @Override
    public boolean isVisible() {
        return visible;
    }

    /**
     * persist the value
     *
     * @return this conflict param itself
     */
    public ConflictParam persist() {
        shouldPersist = true;
        return this;
    }

    /**
     * restore the default value
     *
     * @return this conflict param itself
     */
    public ConflictParam restoreDefault() {
        isRestoreDefault = true;
        return this;
    }

    /**
     * set disabled value set
     *
     * @param setObject the value set
     * @return this conflict param itself
     */
    public ConflictParam setDisabledValueSet(ValueSetInterface setObject) {
        return setDisabledValueSet(setObject, false);
    }

    /**
     * set disabled value set
     *
     * @param setObject the value set
     * @param onlySendToHal only send to hal
     * @return this conflict param itself
     */
    public ConflictParam setDisabledValueSet(ValueSetInterface setObject, boolean onlySendToHal) {
        disabledValueSetToValue = setObject;
        // With onlySendToHal the ui gets no restriction; otherwise both directions share the same
        // object, so changing one changes the other.
        disabledValueSetToUi = onlySendToHal ? null : disabledValueSetToValue;
        return this;
    }

    /**
     * set limited value set
     *
     * @param setObject the value set
     * @return this conflict param itself
     */
    public ConflictParam setLimitedValueSet(ValueSetInterface setObject) {
        return setLimitedValueSet(setObject, false);
    }

    /**
     * set limited value set
     *
     * @param setObject the value set
     * @param onlySendToHal only send to hal
     * @return this conflict param itself
     */
    public ConflictParam setLimitedValueSet(ValueSetInterface setObject, boolean onlySendToHal) {
        limitedValueSetToValue = setObject;
        // Same sharing rule as setDisabledValueSet: one object for both directions unless
        // onlySendToHal.
        limitedValueSetToUi = onlySendToHal ? null : limitedValueSetToValue;
        return this;
    }

    /**
     * set one time
     *
     * @return this conflict param itself
     */
    public ConflictParam setOneTime() {
        isOneTime = true;
        return this;
    }

    /**
     * should persist flag
     *
     * @return true if shouldPersist
     */
    @Override
    public boolean shouldPersist() {
        return shouldPersist;
    }

    /**
     * set the special information for the conflict param
     *
     * @param infoStr the information string to be set
     * @return this conflict param itself
     */
    public ConflictParam specialInfo(String infoStr) {
        info = infoStr;
        return this;
    }

    /**
     * get special information
     *
     * @return the special information for the conflict param
     */
    @Override
    public String specialInfo() {
        return info;
    }

    /**
     * display the instance
     *
     * @return String including all information
     */
    @Override
    public String toString() {
        // Only set or non-default fields are listed; toString shows only the value-direction sets,
        // not the ui ones.
        String s = "";
        s += (disabled ? "disabled" + ", " : "");
        s += (isRestoreDefault ? "restore" + ", " : "");
        s += (shouldPersist ? "persist" + ", " : "");
        s += (modifiable ? "" : "unmodifiable" + ", ");
        s += (info == null ? "" : "info=" + info + ", ");
        s += (limitedValueSetToValue == null ? "" : "limitedValueSet=" + limitedValueSetToValue + ", ");
        s += (visible ? "" : "hide" + ", ");
        s += (disabledTipString == null ? "" : "tip=" + disabledTipString + ", ");
        s += (disabledValueSetToValue == null ? "" : "disabledValueSet=" + disabledValueSetToValue + ", ");
        s += (disabledTipId == 0 ? "" : "tipId=" + disabledTipId + ", ");
        s += (isOneTime ? "oneTime" + ", " : "");
        // Drops the trailing separator; with nothing listed the result is "{}".
        int idx = s.lastIndexOf(", ");
        s = (idx > 0) ? s.substring(0, idx) : s;
        return "{" + s + "}";
    }

}
