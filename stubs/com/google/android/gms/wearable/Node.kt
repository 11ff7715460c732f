// Stand-in for com.google.android.gms.wearable.Node (play-services-wearable), not served by Maven Central.
package com.google.android.gms.wearable

class Node(val id: String, val displayName: String)
