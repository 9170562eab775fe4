/*
 * Holds a nearby-vehicles reply: raw JSON for drivers, info, currency and affiliation settings, a
 * list of vehicle types and a cross-zone flag. Vehicle types may name a parent type.
 * getVehicleType and getVehicleTypeHourly fold those children under synthetic parent entries and
 * order everything by number, and the hourly variant keeps only isPk entries. Lookups by name try
 * an exact vehicle type first, then the first entry whose parent type matches.
 */
package com.mivitra.taxi.client.core.model.vehicle;

import android.text.TextUtils;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.mivitra.taxi.client.core.model.fleet.FleetInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VehicleDriverNear implements Serializable {

    public JsonElement drivers;
    public JsonElement info;
    public JsonElement currency;
    /**
     * Gson fills this list from either the vehicleType or the carTypeAffiliate key.
     */
    @SerializedName(value = "vehicleType", alternate = {"carTypeAffiliate"})
    public List<VehicleNear> vehicleType;
    public FleetInfo.AdditionalService additionalService;
    public JsonElement affiliationSetting;
    public boolean crossZone;

    public FleetInfo.AdditionalService getAdditionalService() {
        return additionalService;
    }

    public JsonElement getCurrency() {
        return currency;
    }

    public JsonElement getDrivers() {
        return drivers;
    }

    public JsonElement getInfo() {
        return info;
    }

    /**
     * Reads maximumBookAhead when affiliationSetting is a JSON object holding a non-null value,
     * and returns 0 otherwise. For example, {"maximumBookAhead": 30} gives 30, while a missing
     * key, a JSON null or a non-object setting gives 0.
     */
    public long getMaximumBookAhead() {
        if (affiliationSetting != null && affiliationSetting.isJsonObject()) {
            final JsonObject asJsonObject = affiliationSetting.getAsJsonObject();
            if (asJsonObject.has("maximumBookAhead") && !asJsonObject.get("maximumBookAhead").isJsonNull())
                return asJsonObject.get("maximumBookAhead").getAsLong();
        }
        return 0;
    }

    /**
     * Returns the map icon of the entry chosen by getVehicleNearByType, so a parent type name
     * yields its first matching child's icon.
     */
    public String getUrl(String vehicleType) {
        VehicleNear vehicleNear = getVehicleNearByType(vehicleType);
        return vehicleNear.getIcMap();
    }

    /**
     * Searches the raw list in its current order. getVehicleType re-sorts that list in place, so
     * which child a parent name falls back to can depend on whether getVehicleType ran first.
     */
    public VehicleNear getVehicleNearByType(final String vehicleType) {
        // check vehicle is child
        VehicleNear result = getVehicle(this.vehicleType, vehicleType);
        if (result == null) {
            //check vehicle is parent
             result = getVehicleTypeParent(this.vehicleType, vehicleType);
        }
        return result;
    }

    /**
     * Uses the same two-step lookup as getVehicleNearByType, limited to entries whose isPk is
     * true, so a type that exists only without that flag yields null.
     */
    public VehicleNear getVehicleNearByTypeHourly(final String vehicleType) {
        // check vehicle is child
        VehicleNear result = getVehicleHourly(this.vehicleType, vehicleType);
        if (result == null) {
            //check vehicle is parent
            result = getVehicleTypeParentHourly(this.vehicleType, vehicleType);
        }
        return result;
    }

    /**
     * Sorts the backing vehicleType list in place by number, then builds a new list. Entries
     * without a parent type go in directly, and entries with one are gathered under a synthetic
     * parent created from the parent name.
     */
    public List<VehicleNear> getVehicleType() {
        List<VehicleNear> result = new ArrayList<>();

        Collections.sort(vehicleType, new CustomComparator());

        for (VehicleNear vehicleNear : vehicleType) {
            if (!TextUtils.isEmpty(vehicleNear.getParentVehicleType())){
                // Finding an existing group depends on VehicleNear equality matching an instance
                // built from just the parent name.
                int index = result.indexOf(new VehicleNear(vehicleNear.getParentVehicleType()));
                if (index > -1){
                    if (result.get(index).getChild() == null){
                        result.get(index).setChild(new ArrayList<VehicleNear>());
                    }
                    result.get(index).getChild().add(vehicleNear);
                    // Each later child overwrites the group's icon and getIs value, so after the
                    // sort the group ends with those of its highest-numbered child.
                    result.get(index).setIcon(vehicleNear.getIcon());
                    result.get(index).setIs(vehicleNear.getIs());
                }else{
                    VehicleNear item = new VehicleNear(vehicleNear.getParentVehicleType());
                    item.setChild(new ArrayList<VehicleNear>());
                    item.getChild().add(vehicleNear);
                    item.setIcon(vehicleNear.getIcon());
                    item.setIs(vehicleNear.getIs());
                    item.setDisplayName(vehicleNear.getParentVehicleType());
                    // The group takes the first child's number only when its own is -1; because
                    // children arrive sorted, that is the lowest child number. Example: Sedan
                    // children numbered 2 and 1 yield group Sedan numbered 1, with its children
                    // ordered 1, 2 and the icon of the child numbered 2.
                    if (item.getNo() == -1){
                        item.setNo(vehicleNear.getNo());
                    }
                    result.add(item);
                }
            }else{
                result.add(vehicleNear);
            }
        }

        Collections.sort(result, new CustomComparator());

        for (VehicleNear vehicleNear : result) {
            if (vehicleNear.getChild() != null) {
                Collections.sort(vehicleNear.getChild(), new CustomComparator());
            }
        }

        return result;
    }

    /**
     * Works like getVehicleType but keeps only isPk entries and does not sort the backing list
     * first. A group's number and icon therefore come from its first and last such child in the
     * original list order, not from its lowest and highest.
     */
    public List<VehicleNear> getVehicleTypeHourly() {
        List<VehicleNear> result = new ArrayList<>();
        for (VehicleNear vehicleNear : vehicleType) {
            if (vehicleNear.isPk()) {
                if (!TextUtils.isEmpty(vehicleNear.getParentVehicleType())) {
                    int index = result.indexOf(new VehicleNear(vehicleNear.getParentVehicleType()));
                    if (index > -1) {
                        if (result.get(index).getChild() == null) {
                            result.get(index).setChild(new ArrayList<VehicleNear>());
                        }
                        result.get(index).getChild().add(vehicleNear);
                        result.get(index).setIcon(vehicleNear.getIcon());
                        result.get(index).setIs(vehicleNear.getIs());
                    } else {
                        VehicleNear item = new VehicleNear(vehicleNear.getParentVehicleType());
                        item.setChild(new ArrayList<VehicleNear>());
                        item.getChild().add(vehicleNear);
                        item.setIcon(vehicleNear.getIcon());
                        item.setIs(vehicleNear.getIs());
                        item.setDisplayName(vehicleNear.getParentVehicleType());
                        if (item.getNo() == -1) {
                            item.setNo(vehicleNear.getNo());
                        }
                        result.add(item);
                    }
                } else {
                    result.add(vehicleNear);
                }
            }
        }

        Collections.sort(result, new CustomComparator());

        for (VehicleNear vehicleNear : result) {
            if (vehicleNear.getChild() != null) {
                Collections.sort(vehicleNear.getChild(), new CustomComparator());
            }
        }

        return result;
    }

    public boolean isCrossZone() {
        return crossZone;
    }

    public void setDrivers(JsonElement drivers) {
        this.drivers = drivers;
    }

    public void setInfo(JsonElement info) {
        this.info = info;
    }

    private VehicleNear getVehicle(final List<VehicleNear> vehicleNears, final String vehicleType){
        return Iterables.tryFind(vehicleNears, new Predicate<VehicleNear>() {
            @Override
            public boolean apply(VehicleNear input) {
                // Skips null entries and those with an empty type before comparing, so a null or
                // empty search value never matches.
                return input != null && !TextUtils.isEmpty(input.getVehicleType()) && input.getVehicleType().equals(vehicleType);
            }
        }).orNull();
    }

    private VehicleNear getVehicleHourly(final List<VehicleNear> vehicleNears, final String vehicleType){
        return Iterables.tryFind(vehicleNears, new Predicate<VehicleNear>() {
            @Override
            public boolean apply(VehicleNear input) {
                return input != null && input.isPk() && input.getVehicleType().equals(vehicleType);
            }
        }).orNull();
    }

    private VehicleNear getVehicleTypeParent(final List<VehicleNear> vehicleNears, final String vehicleType){
        return Iterables.tryFind(vehicleNears, new Predicate<VehicleNear>() {
            @Override
            public boolean apply(VehicleNear input) {
                return input != null && !TextUtils.isEmpty(input.getParentVehicleType()) && input.getParentVehicleType().equals(vehicleType);
            }
        }).orNull();
    }

    private VehicleNear getVehicleTypeParentHourly(final List<VehicleNear> vehicleNears, final String vehicleType){
        return Iterables.tryFind(vehicleNears, new Predicate<VehicleNear>() {
            @Override
            public boolean apply(VehicleNear input) {
                return input != null && input.isPk() && !TextUtils.isEmpty(input.getParentVehicleType()) && input.getParentVehicleType().equals(vehicleType);
            }
        }).orNull();
    }

    /**
     * Orders vehicle entries ascending by number; for example, numbers 3 and 5 compare as -2, so 3
     * comes first. The private constructor means only this class creates it.
     */
    public class CustomComparator implements Comparator<VehicleNear> {
        private CustomComparator() {
        }

        @Override
        public int compare(VehicleNear o1, VehicleNear o2) {
            return (o1.getNo() - o2.getNo());
        }
    }
}
