// Stand-in for Huawei PPS ads' AdSlotParam: the slot ids of a splash ad request
// (the stand-in serves the same plain ad for any test flag, device type and orientation).
package com.huawei.openalliance.ad.beans.parameter;

import java.util.ArrayList;
import java.util.List;

public final class AdSlotParam {
    private final List<String> adIds;

    private AdSlotParam(List<String> adIds) {
        this.adIds = adIds;
    }

    public List<String> getAdIds() {
        return adIds;
    }

    public static class Builder {
        private List<String> adIds = new ArrayList<>();

        public Builder setAdIds(List<String> adIds) {
            this.adIds = adIds;
            return this;
        }

        public Builder setTest(boolean test) {
            return this;
        }

        public Builder setDeviceType(int deviceType) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlotParam build() {
            return new AdSlotParam(new ArrayList<>(adIds));
        }
    }
}
