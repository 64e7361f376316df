// Stand-in for the ad service SDK, which is not served: impression details (none are reported here).
package com.yandex.mobile.ads.common;

public final class ImpressionData {
}
