/*
 * An empty public class that declares no fields or methods.
 */
package com.torlaria.gymup.bparam.ui

public class BParamInfoAeFragmentArgsExternalSyntheticBackport0 {
}
