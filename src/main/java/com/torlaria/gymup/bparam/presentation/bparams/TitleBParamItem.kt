/*
 * Wraps a parameter so the list can show it as a group heading.
 */
package com.torlaria.gymup.bparam.presentation.bparams

import com.torlaria.gymup.th_bparam.domain.ThBParam

class TitleBParamItem(val thBParam: ThBParam)
