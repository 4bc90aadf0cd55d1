/*
 * Plain holder for a tire id kept as text, a creation time and an error component name.
 */
package com.torrorix.tpms.dataModels;

public class StatisticInfo {
    public String tire_id;
    public long createdTime;
    public String errComponent;
}
