// Stand-in for the old AdMob SDK's ad request (ad service): carries nothing.
package com.google.ads;

public class AdRequest {
}
