// Stand-in for com.google.android.gms.wearable.CapabilityInfo (play-services-wearable), not served by Maven Central.
package com.google.android.gms.wearable

class CapabilityInfo(val name: String, val nodes: Set<Node>)
