/*
 * Holds one vehicle type entry, filled by Gson from short JSON keys mapped through
 * @SerializedName; fields without the annotation are read under their own names. Getters supply
 * defaults: the display name falls back to the type code and ft falls back to 1. A type can carry
 * child types of the same shape, and equality rests on vehicleType alone.
 */
package com.mivitra.taxi.client.core.model.vehicle;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class VehicleNear implements Serializable {

    @SerializedName("ty")
    public String vehicleType;

    public boolean actualFare;

    public  boolean bLb;

    public JsonArray getDi() {
        return di;
    }

    public JsonArray di;

    @SerializedName("_id")
    public String typeAffiliateId;

    @SerializedName("gr")
    public  String parentVehicleType;

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public boolean isActualFare() {
        return actualFare;
    }

    /**
     * Reads bNb, not bLb; bLb has its own getter, isbLb.
     */
    public boolean isBNb() {
        return bNb;
    }

    @SerializedName("ic")
    public String icon;

    @SerializedName("icmap")
    public String icMap;

    public String displayName;
    public String is;

    /**
     * Defaults used when the JSON omits these keys: max and min are 0, no is −1.
     */
    public int max = 0, min = 0, no = -1;

    public boolean bNb;

    public float ft;

    public boolean destRequired;

    public boolean pk;

    @SerializedName("rs")
    public boolean isRideSharing;

    public boolean isShowMap() {
        return isShowMap;
    }

    public boolean isShowMap;
    /**
     * Nested entries of the same class; null unless the JSON or setChild supplies them.
     */
    public List<VehicleNear> child;

    public VehicleNear(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    /**
     * Compares only vehicleType, so two entries with different icons or fares but the same type
     * are equal.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof  VehicleNear && vehicleType.equals(((VehicleNear) obj).getVehicleType());
    }

    public String getVehicleType() {
        return vehicleType;
    }

    /**
     * Returns vehicleType when displayName is null or empty.
     */
    public String getDisplayName() {
        if(!TextUtils.isEmpty(displayName))
            return displayName;
        return vehicleType;
    }

    public String getIs() {
        return is;
    }

    public int getNo() {
        return no;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public String getIcMap() {
        return icMap;
    }

    /**
     * Values of zero or below become 1: 0 or −2 give 1, while 1.5 stays 1.5.
     */
    public float getFt() {
        return (ft > 0) ? ft : 1;
    }

    public String getIcon() {
        return icon;
    }

    public String getTypeAffiliateId() {
        return typeAffiliateId;
    }

    public String getParentVehicleType() {
        return parentVehicleType;
    }

    public boolean isDestRequired() {
        return destRequired;
    }

    public boolean isPk() {
        return pk;
    }

    public void setIs(String is) {
        this.is = is;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public List<VehicleNear> getChild() {
        return child;
    }

    public void setChild(List<VehicleNear> child) {
        this.child = child;
    }

    /**
     * True only when child is non-null and has at least one entry; an empty list does not count.
     */
    public boolean isMulti() {
        return child != null && child.size() >= 1;
    }

    public boolean isRideSharing() {
        return isRideSharing;
    }

    public boolean isbLb() {
        return bLb;
    }
}
