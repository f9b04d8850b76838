// Stand-in for Huawei PPS ads' ImageInfo: one picture of a native ad. The stand-in's ads have one
// picture slot and no picture in it.
package com.huawei.openalliance.ad.inter.data;

public final class ImageInfo {
}
