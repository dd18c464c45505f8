// Stand-in for the device's id provider, whose presence the SDK checks before asking MSA for the OAID.
package com.android.id.impl;

public class IdProviderImpl {
}
