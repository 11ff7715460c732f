package com.torlaria.gymup.wear.utils

object ResHolder {}// TODO: to implement if it really required
