// Stand-in for the Facebook Audience Network SDK's Ad: the common type of its ad objects.
package com.facebook.ads;

public interface Ad {
}
