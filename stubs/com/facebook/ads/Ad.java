// Stand-in for Facebook Audience Network com.facebook.ads.Ad: an ad, as callbacks name it.
package com.facebook.ads;

public interface Ad {
}
