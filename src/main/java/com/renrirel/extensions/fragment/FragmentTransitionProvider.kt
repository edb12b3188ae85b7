/*
 * Holds an optional animation resource for a fragment and loads it on request, returning null
 * while no resource is set.
 */
package com.renrirel.extensions.fragment

import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment
import javax.inject.Inject

class FragmentTransitionProvider @Inject constructor(
    private val fragment: Fragment
) {

    var overriddenTransition: Int? = null

    fun onCreateAnimation(): Animation? {
        return overriddenTransition?.let { transit ->
            AnimationUtils.loadAnimation(fragment.requireContext(), transit)
        }
    }

}
