/*
 * Exposes the views of the user_agreement_activity_layout resource as typed final fields and
 * carries one bindable HwResourceModel variable. The inflate overloads all end in
 * ViewDataBinding.inflateInternal, and the bind overloads all end in ViewDataBinding.bind, both
 * with that same layout id. Either way the data binding runtime returns a concrete subclass built
 * for that layout. That subclass hands each view to the protected constructor, which stores it
 * once, and implements setHwresource, whose value getHwresource reads back from mHwresource.
 * Callers get an instance through inflate or bind, never by calling the constructor directly.
 */
package com.huawei.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.huawei.camera.R;
import com.huawei.camera2.ui.model.HwResourceModel;

/**
 * Abstract so that code depending only on the views and the hwresource variable never references
 * the concrete class. The runtime picks that class from the layout id passed to inflateInternal or
 * bind below. Each view field is final and assigned exactly once in the constructor, so a
 * reference taken from an instance stays valid for that instance's lifetime.
 */
public abstract class UserAgreementActivityLayoutBinding extends ViewDataBinding {

    /**
     * The only view in this binding typed as ImageView; every other field is a TextView. Changing
     * the view type in the layout therefore means changing this field, the matching constructor
     * parameter and its assignment together.
     */
    @NonNull
    public final ImageView privacyAboutHeaderIcon;

    /**
     * Marked NonNull because the constructor receives it from the concrete binding for a view that
     * the layout always contains. The same holds for every other view field here.
     */
    @NonNull
    public final TextView privacyAboutTitle;

    @NonNull
    public final TextView userAgreementAboutUsContext;

    @NonNull
    public final TextView userAgreementAboutUsTitle;

    @NonNull
    public final TextView userAgreementAccessServiceContext;

    @NonNull
    public final TextView userAgreementAccessServiceTitle;

    /**
     * The misspelled "Accout" prefix is kept as it stands, because the field name has to match
     * what the concrete subclass and any callers already reference.
     */
    @NonNull
    public final TextView userAgreementAccoutSecurityContext1;

    @NonNull
    public final TextView userAgreementAccoutSecurityContext2;

    @NonNull
    public final TextView userAgreementAccoutSecurityTitle;

    @NonNull
    public final TextView userAgreementChangeThisAgreementContext1;

    @NonNull
    public final TextView userAgreementChangeThisAgreementContext2;

    @NonNull
    public final TextView userAgreementChangeThisAgreementTitle;

    @NonNull
    public final TextView userAgreementContactUsContext1;

    @NonNull
    public final TextView userAgreementContactUsContext2;

    @NonNull
    public final TextView userAgreementContactUsTitle;

    @NonNull
    public final TextView userAgreementDataCollect;

    @NonNull
    public final TextView userAgreementDataCollectContext;

    @NonNull
    public final TextView userAgreementDisclaimerContext1;

    @NonNull
    public final TextView userAgreementDisclaimerContext2;

    @NonNull
    public final TextView userAgreementDisclaimerContext3;

    @NonNull
    public final TextView userAgreementDisclaimerDetail;

    @NonNull
    public final TextView userAgreementDisclaimerException;

    @NonNull
    public final TextView userAgreementDisclaimerScene1;

    @NonNull
    public final TextView userAgreementDisclaimerScene2;

    @NonNull
    public final TextView userAgreementDisclaimerScene3;

    @NonNull
    public final TextView userAgreementDisclaimerScene4;

    @NonNull
    public final TextView userAgreementDisclaimerScene5;

    @NonNull
    public final TextView userAgreementDisclaimerTitle;

    @NonNull
    public final TextView userAgreementHuaweiSuspendContext;

    @NonNull
    public final TextView userAgreementHuaweiSuspendException;

    @NonNull
    public final TextView userAgreementHuaweiSuspendScene1;

    @NonNull
    public final TextView userAgreementHuaweiSuspendScene2;

    @NonNull
    public final TextView userAgreementHuaweiSuspendScene3;

    @NonNull
    public final TextView userAgreementHuaweiSuspendScene4;

    @NonNull
    public final TextView userAgreementHuaweiSuspendScene5;

    @NonNull
    public final TextView userAgreementHuaweiSuspendTitle;

    @NonNull
    public final TextView userAgreementLawContext;

    @NonNull
    public final TextView userAgreementLawTitle;

    @NonNull
    public final TextView userAgreementManageService;

    @NonNull
    public final TextView userAgreementManageServiceContext;

    @NonNull
    public final TextView userAgreementOtherContext1;

    @NonNull
    public final TextView userAgreementOtherContext2;

    @NonNull
    public final TextView userAgreementOtherContext3;

    @NonNull
    public final TextView userAgreementOtherContext4;

    @NonNull
    public final TextView userAgreementOtherContext5;

    @NonNull
    public final TextView userAgreementOtherTitle;

    @NonNull
    public final TextView userAgreementPurposeContext;

    @NonNull
    public final TextView userAgreementPurposeTitle;

    @NonNull
    public final TextView userAgreementQualificationContext;

    @NonNull
    public final TextView userAgreementQualificationTitle;

    @NonNull
    public final TextView userAgreementServiceContext;

    @NonNull
    public final TextView userAgreementServiceTitle;

    @NonNull
    public final TextView userAgreementSuspendContext;

    @NonNull
    public final TextView userAgreementSuspendTitle;

    @NonNull
    public final TextView userAgreementUseHuaweiContext1;

    @NonNull
    public final TextView userAgreementUseHuaweiContext2;

    @NonNull
    public final TextView userAgreementUseHuaweiContext3;

    @NonNull
    public final TextView userAgreementUseHuaweiTitle;

    @NonNull
    public final TextView userAgreementUseRuleBriefContext;

    @NonNull
    public final TextView userAgreementUseRuleNotDoThingsLike;

    @NonNull
    public final TextView userAgreementUseRuleTitle;

    /**
     * The numbered rule fields run from 1 to 17, as declared here and in the constructor
     * signature. Keeping the numbering contiguous matters to any caller that walks them by number.
     */
    @NonNull
    public final TextView userAgreementUserRuleThings1;

    @NonNull
    public final TextView userAgreementUserRuleThings10;

    @NonNull
    public final TextView userAgreementUserRuleThings11;

    @NonNull
    public final TextView userAgreementUserRuleThings12;

    @NonNull
    public final TextView userAgreementUserRuleThings13;

    @NonNull
    public final TextView userAgreementUserRuleThings14;

    @NonNull
    public final TextView userAgreementUserRuleThings15;

    @NonNull
    public final TextView userAgreementUserRuleThings16;

    @NonNull
    public final TextView userAgreementUserRuleThings17;

    @NonNull
    public final TextView userAgreementUserRuleThings2;

    @NonNull
    public final TextView userAgreementUserRuleThings3;

    @NonNull
    public final TextView userAgreementUserRuleThings4;

    @NonNull
    public final TextView userAgreementUserRuleThings5;

    @NonNull
    public final TextView userAgreementUserRuleThings6;

    @NonNull
    public final TextView userAgreementUserRuleThings7;

    @NonNull
    public final TextView userAgreementUserRuleThings8;

    @NonNull
    public final TextView userAgreementUserRuleThings9;

    @NonNull
    public final TextView userAgreementYourContent;

    @NonNull
    public final TextView userAgreementYourContentContext;

    /**
     * Backing field for the single layout variable. Bindable lets the data binding runtime assign
     * this property an id, so the subclass can raise change notifications when setHwresource
     * stores a new model. It stays null until setHwresource is called. Subclasses in the same
     * package can read it directly.
     */
    @Bindable
    protected HwResourceModel mHwresource;

    /**
     * Receives the binding component, the inflated root view, the count of observable local fields
     * and then one argument per view. The view parameters are in the same order as the field
     * declarations, which is string order: Things1, Things10 through Things17, then Things2
     * through Things9. Since all but the first are TextView, swapping two positions still compiles
     * but wires a field to the wrong view. Any caller must keep this exact order.
     */
    protected UserAgreementActivityLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView privacyAboutHeaderIcon, TextView privacyAboutTitle, TextView userAgreementAboutUsContext,
            TextView userAgreementAboutUsTitle, TextView userAgreementAccessServiceContext,
            TextView userAgreementAccessServiceTitle, TextView userAgreementAccoutSecurityContext1,
            TextView userAgreementAccoutSecurityContext2, TextView userAgreementAccoutSecurityTitle,
            TextView userAgreementChangeThisAgreementContext1, TextView userAgreementChangeThisAgreementContext2,
            TextView userAgreementChangeThisAgreementTitle, TextView userAgreementContactUsContext1,
            TextView userAgreementContactUsContext2, TextView userAgreementContactUsTitle,
            TextView userAgreementDataCollect, TextView userAgreementDataCollectContext,
            TextView userAgreementDisclaimerContext1, TextView userAgreementDisclaimerContext2,
            TextView userAgreementDisclaimerContext3, TextView userAgreementDisclaimerDetail,
            TextView userAgreementDisclaimerException, TextView userAgreementDisclaimerScene1,
            TextView userAgreementDisclaimerScene2, TextView userAgreementDisclaimerScene3,
            TextView userAgreementDisclaimerScene4, TextView userAgreementDisclaimerScene5,
            TextView userAgreementDisclaimerTitle, TextView userAgreementHuaweiSuspendContext,
            TextView userAgreementHuaweiSuspendException, TextView userAgreementHuaweiSuspendScene1,
            TextView userAgreementHuaweiSuspendScene2, TextView userAgreementHuaweiSuspendScene3,
            TextView userAgreementHuaweiSuspendScene4, TextView userAgreementHuaweiSuspendScene5,
            TextView userAgreementHuaweiSuspendTitle, TextView userAgreementLawContext,
            TextView userAgreementLawTitle, TextView userAgreementManageService,
            TextView userAgreementManageServiceContext, TextView userAgreementOtherContext1,
            TextView userAgreementOtherContext2, TextView userAgreementOtherContext3,
            TextView userAgreementOtherContext4, TextView userAgreementOtherContext5,
            TextView userAgreementOtherTitle, TextView userAgreementPurposeContext,
            TextView userAgreementPurposeTitle, TextView userAgreementQualificationContext,
            TextView userAgreementQualificationTitle, TextView userAgreementServiceContext,
            TextView userAgreementServiceTitle, TextView userAgreementSuspendContext,
            TextView userAgreementSuspendTitle, TextView userAgreementUseHuaweiContext1,
            TextView userAgreementUseHuaweiContext2, TextView userAgreementUseHuaweiContext3,
            TextView userAgreementUseHuaweiTitle, TextView userAgreementUseRuleBriefContext,
            TextView userAgreementUseRuleNotDoThingsLike, TextView userAgreementUseRuleTitle,
            TextView userAgreementUserRuleThings1, TextView userAgreementUserRuleThings10,
            TextView userAgreementUserRuleThings11, TextView userAgreementUserRuleThings12,
            TextView userAgreementUserRuleThings13, TextView userAgreementUserRuleThings14,
            TextView userAgreementUserRuleThings15, TextView userAgreementUserRuleThings16,
            TextView userAgreementUserRuleThings17, TextView userAgreementUserRuleThings2,
            TextView userAgreementUserRuleThings3, TextView userAgreementUserRuleThings4,
            TextView userAgreementUserRuleThings5, TextView userAgreementUserRuleThings6,
            TextView userAgreementUserRuleThings7, TextView userAgreementUserRuleThings8,
            TextView userAgreementUserRuleThings9, TextView userAgreementYourContent,
            TextView userAgreementYourContentContext) {
        // The superclass must be set up first. It records the component and root and uses
        // _localFieldCount to size its tracking of observable fields before any view fields are
        // assigned. For example, a count of zero means no observable local fields are watched.
        super(_bindingComponent, _root, _localFieldCount);
        // Each assignment simply copies the reference passed in. No view lookup happens here, so
        // the view hierarchy must already be resolved by the caller.
        this.privacyAboutHeaderIcon = privacyAboutHeaderIcon;
        this.privacyAboutTitle = privacyAboutTitle;
        this.userAgreementAboutUsContext = userAgreementAboutUsContext;
        this.userAgreementAboutUsTitle = userAgreementAboutUsTitle;
        this.userAgreementAccessServiceContext = userAgreementAccessServiceContext;
        this.userAgreementAccessServiceTitle = userAgreementAccessServiceTitle;
        this.userAgreementAccoutSecurityContext1 = userAgreementAccoutSecurityContext1;
        this.userAgreementAccoutSecurityContext2 = userAgreementAccoutSecurityContext2;
        this.userAgreementAccoutSecurityTitle = userAgreementAccoutSecurityTitle;
        this.userAgreementChangeThisAgreementContext1 = userAgreementChangeThisAgreementContext1;
        this.userAgreementChangeThisAgreementContext2 = userAgreementChangeThisAgreementContext2;
        this.userAgreementChangeThisAgreementTitle = userAgreementChangeThisAgreementTitle;
        this.userAgreementContactUsContext1 = userAgreementContactUsContext1;
        this.userAgreementContactUsContext2 = userAgreementContactUsContext2;
        this.userAgreementContactUsTitle = userAgreementContactUsTitle;
        this.userAgreementDataCollect = userAgreementDataCollect;
        this.userAgreementDataCollectContext = userAgreementDataCollectContext;
        this.userAgreementDisclaimerContext1 = userAgreementDisclaimerContext1;
        this.userAgreementDisclaimerContext2 = userAgreementDisclaimerContext2;
        this.userAgreementDisclaimerContext3 = userAgreementDisclaimerContext3;
        this.userAgreementDisclaimerDetail = userAgreementDisclaimerDetail;
        this.userAgreementDisclaimerException = userAgreementDisclaimerException;
        this.userAgreementDisclaimerScene1 = userAgreementDisclaimerScene1;
        this.userAgreementDisclaimerScene2 = userAgreementDisclaimerScene2;
        this.userAgreementDisclaimerScene3 = userAgreementDisclaimerScene3;
        this.userAgreementDisclaimerScene4 = userAgreementDisclaimerScene4;
        this.userAgreementDisclaimerScene5 = userAgreementDisclaimerScene5;
        this.userAgreementDisclaimerTitle = userAgreementDisclaimerTitle;
        this.userAgreementHuaweiSuspendContext = userAgreementHuaweiSuspendContext;
        this.userAgreementHuaweiSuspendException = userAgreementHuaweiSuspendException;
        this.userAgreementHuaweiSuspendScene1 = userAgreementHuaweiSuspendScene1;
        this.userAgreementHuaweiSuspendScene2 = userAgreementHuaweiSuspendScene2;
        this.userAgreementHuaweiSuspendScene3 = userAgreementHuaweiSuspendScene3;
        this.userAgreementHuaweiSuspendScene4 = userAgreementHuaweiSuspendScene4;
        this.userAgreementHuaweiSuspendScene5 = userAgreementHuaweiSuspendScene5;
        this.userAgreementHuaweiSuspendTitle = userAgreementHuaweiSuspendTitle;
        this.userAgreementLawContext = userAgreementLawContext;
        this.userAgreementLawTitle = userAgreementLawTitle;
        this.userAgreementManageService = userAgreementManageService;
        this.userAgreementManageServiceContext = userAgreementManageServiceContext;
        this.userAgreementOtherContext1 = userAgreementOtherContext1;
        this.userAgreementOtherContext2 = userAgreementOtherContext2;
        this.userAgreementOtherContext3 = userAgreementOtherContext3;
        this.userAgreementOtherContext4 = userAgreementOtherContext4;
        this.userAgreementOtherContext5 = userAgreementOtherContext5;
        this.userAgreementOtherTitle = userAgreementOtherTitle;
        this.userAgreementPurposeContext = userAgreementPurposeContext;
        this.userAgreementPurposeTitle = userAgreementPurposeTitle;
        this.userAgreementQualificationContext = userAgreementQualificationContext;
        this.userAgreementQualificationTitle = userAgreementQualificationTitle;
        this.userAgreementServiceContext = userAgreementServiceContext;
        this.userAgreementServiceTitle = userAgreementServiceTitle;
        this.userAgreementSuspendContext = userAgreementSuspendContext;
        this.userAgreementSuspendTitle = userAgreementSuspendTitle;
        this.userAgreementUseHuaweiContext1 = userAgreementUseHuaweiContext1;
        this.userAgreementUseHuaweiContext2 = userAgreementUseHuaweiContext2;
        this.userAgreementUseHuaweiContext3 = userAgreementUseHuaweiContext3;
        this.userAgreementUseHuaweiTitle = userAgreementUseHuaweiTitle;
        this.userAgreementUseRuleBriefContext = userAgreementUseRuleBriefContext;
        this.userAgreementUseRuleNotDoThingsLike = userAgreementUseRuleNotDoThingsLike;
        this.userAgreementUseRuleTitle = userAgreementUseRuleTitle;
        this.userAgreementUserRuleThings1 = userAgreementUserRuleThings1;
        this.userAgreementUserRuleThings10 = userAgreementUserRuleThings10;
        this.userAgreementUserRuleThings11 = userAgreementUserRuleThings11;
        this.userAgreementUserRuleThings12 = userAgreementUserRuleThings12;
        this.userAgreementUserRuleThings13 = userAgreementUserRuleThings13;
        this.userAgreementUserRuleThings14 = userAgreementUserRuleThings14;
        this.userAgreementUserRuleThings15 = userAgreementUserRuleThings15;
        this.userAgreementUserRuleThings16 = userAgreementUserRuleThings16;
        this.userAgreementUserRuleThings17 = userAgreementUserRuleThings17;
        this.userAgreementUserRuleThings2 = userAgreementUserRuleThings2;
        this.userAgreementUserRuleThings3 = userAgreementUserRuleThings3;
        this.userAgreementUserRuleThings4 = userAgreementUserRuleThings4;
        this.userAgreementUserRuleThings5 = userAgreementUserRuleThings5;
        this.userAgreementUserRuleThings6 = userAgreementUserRuleThings6;
        this.userAgreementUserRuleThings7 = userAgreementUserRuleThings7;
        this.userAgreementUserRuleThings8 = userAgreementUserRuleThings8;
        this.userAgreementUserRuleThings9 = userAgreementUserRuleThings9;
        this.userAgreementYourContent = userAgreementYourContent;
        this.userAgreementYourContentContext = userAgreementYourContentContext;
    }

    /**
     * Implemented by the concrete binding, which is expected to store the model in mHwresource and
     * schedule rebinding. Passing null is allowed by the annotation and clears the variable, and
     * getHwresource then returns null.
     */
    public abstract void setHwresource(@Nullable HwResourceModel hwresource);

    /**
     * Returns whatever setHwresource last stored, or null if it was never called or was given
     * null.
     */
    @Nullable
    public HwResourceModel getHwresource() {
        return mHwresource;
    }

    /**
     * Preferred inflate entry point when the caller controls the parent. It forwards to the
     * four-argument form with DataBindingUtil's default component. The default component is
     * whatever was set through DataBindingUtil.setDefaultComponent and may be null.
     */
    @NonNull
    public static UserAgreementActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegating here keeps all parent-aware inflation on a single path into inflateInternal.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Deprecated overload that accepts an explicit binding component in place of the default one.
     * The other parent-aware overload still routes through it.
     */
    @Deprecated
    @NonNull
    public static UserAgreementActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates R.layout.user_agreement_activity_layout with LayoutInflater semantics. When
        // root is non-null and attachToRoot is true, the new view is added to root. When root is
        // non-null and attachToRoot is false, root is used only to build layout params. The
        // generic argument types the returned binding without a cast.
        return ViewDataBinding.<UserAgreementActivityLayoutBinding>inflateInternal(inflater, R.layout.user_agreement_activity_layout, root, attachToRoot, component);
    }

    /**
     * Deprecated parentless overload that takes an explicit component. The public no-component
     * inflate relies on it.
     */
    @Deprecated
    @NonNull
    public static UserAgreementActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Passes a null parent and attachToRoot false. The layout's top-level layout_ attributes
        // therefore get no parent to generate params from, and the caller must attach the returned
        // root view itself.
        return ViewDataBinding.<UserAgreementActivityLayoutBinding>inflateInternal(inflater, R.layout.user_agreement_activity_layout, null, false, component);
    }

    /**
     * Simplest entry point, for when the binding's root view will be placed later, for example by
     * passing it to an activity's setContentView. It routes through the parentless overload with
     * the default component.
     */
    @NonNull
    public static UserAgreementActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Both this and the three-argument inflate read the default component at call time. A
        // component set after this call has no effect on this instance.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Wraps a view that was already inflated from this layout and returns its binding. It forwards
     * to the component-taking bind with DataBindingUtil's default component.
     */
    public static UserAgreementActivityLayoutBinding bind(@NonNull View view) {
        // Using the default component here keeps bind consistent with the default inflate
        // overloads, so both paths see the same component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Deprecated variant with an explicit component. The public single-argument bind still
     * delegates to it.
     */
    @Deprecated
    public static UserAgreementActivityLayoutBinding bind(@NonNull View view, @Nullable Object component) {
        // Calls ViewDataBinding's static bind with this layout's id so the runtime can create the
        // binding for that layout. The cast assumes the view was inflated from
        // user_agreement_activity_layout. A view from another layout would yield a different
        // binding type, and the cast would fail.
        return (UserAgreementActivityLayoutBinding)bind(component, view, R.layout.user_agreement_activity_layout);
    }
}
