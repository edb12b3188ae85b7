/*
 * Pairs a snackbar action label with the code its click runs.
 */
package com.renrirel.extensions.fragment

data class SnackbarAction(val name: String, val block: () -> Unit)
