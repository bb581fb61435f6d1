package map.enterprise.keewee.com.locationmanager;

public final class R {

    public static final class string {
        public static int Dest = com.zenmeria.pmpmapsdk.R.string.Dest;
        public static int Destination_Arrived = com.zenmeria.pmpmapsdk.R.string.Destination_Arrived;
        public static int Destination_Bypass = com.zenmeria.pmpmapsdk.R.string.Destination_Bypass;
        public static int Entire_Journey = com.zenmeria.pmpmapsdk.R.string.Entire_Journey;
        public static int Entire_Time = com.zenmeria.pmpmapsdk.R.string.Entire_Time;
        public static int LOADING = com.zenmeria.pmpmapsdk.R.string.LOADING;
        public static int Meter = com.zenmeria.pmpmapsdk.R.string.Meter;
        public static int Min = com.zenmeria.pmpmapsdk.R.string.Min;
        public static int Path_Not_Found = com.zenmeria.pmpmapsdk.R.string.Path_Not_Found;
        public static int Preference_BeaconAccuracyFilter = com.zenmeria.pmpmapsdk.R.string.Preference_BeaconAccuracyFilter;
        public static int Preference_Debug = com.zenmeria.pmpmapsdk.R.string.Preference_Debug;
        public static int Preference_DestinationThreshold = com.zenmeria.pmpmapsdk.R.string.Preference_DestinationThreshold;
        public static int Preference_EnableBeaconAccuracyFilter = com.zenmeria.pmpmapsdk.R.string.Preference_EnableBeaconAccuracyFilter;
        public static int Preference_EnableFloorSwitchingFilters = com.zenmeria.pmpmapsdk.R.string.Preference_EnableFloorSwitchingFilters;
        public static int Preference_EnableKillAppDetection = com.zenmeria.pmpmapsdk.R.string.Preference_EnableKillAppDetection;
        public static int Preference_EnableLog = com.zenmeria.pmpmapsdk.R.string.Preference_EnableLog;
        public static int Preference_EnableLowPassFilter = com.zenmeria.pmpmapsdk.R.string.Preference_EnableLowPassFilter;
        public static int Preference_EnableMaxNumOfBeaconsDetection = com.zenmeria.pmpmapsdk.R.string.Preference_EnableMaxNumOfBeaconsDetection;
        public static int Preference_EnableMovingAverage = com.zenmeria.pmpmapsdk.R.string.Preference_EnableMovingAverage;
        public static int Preference_EnableWalkingDetection = com.zenmeria.pmpmapsdk.R.string.Preference_EnableWalkingDetection;
        public static int Preference_FloorSwitchingFilters = com.zenmeria.pmpmapsdk.R.string.Preference_FloorSwitchingFilters;
        public static int Preference_Floor_Predict = com.zenmeria.pmpmapsdk.R.string.Preference_Floor_Predict;
        public static int Preference_IndoorLocationOutZoneTimer = com.zenmeria.pmpmapsdk.R.string.Preference_IndoorLocationOutZoneTimer;
        public static int Preference_KEY = com.zenmeria.pmpmapsdk.R.string.Preference_KEY;
        public static int Preference_LowPassFilterFactor = com.zenmeria.pmpmapsdk.R.string.Preference_LowPassFilterFactor;
        public static int Preference_MaxNumOfBeaconsDetection = com.zenmeria.pmpmapsdk.R.string.Preference_MaxNumOfBeaconsDetection;
        public static int Preference_NumOfFloorBeaconDetection = com.zenmeria.pmpmapsdk.R.string.Preference_NumOfFloorBeaconDetection;
        public static int Preference_NumOfMovingAverageSample = com.zenmeria.pmpmapsdk.R.string.Preference_NumOfMovingAverageSample;
        public static int Preference_NumOfStationaryToResume = com.zenmeria.pmpmapsdk.R.string.Preference_NumOfStationaryToResume;
        public static int Preference_PassDestinataionThreshold = com.zenmeria.pmpmapsdk.R.string.Preference_PassDestinataionThreshold;
        public static int Preference_RerouteThreshold = com.zenmeria.pmpmapsdk.R.string.Preference_RerouteThreshold;
        public static int Preference_WalkingDistanceBuffer = com.zenmeria.pmpmapsdk.R.string.Preference_WalkingDistanceBuffer;
        public static int Start_Navigation = com.zenmeria.pmpmapsdk.R.string.Start_Navigation;
        public static int Start_Point = com.zenmeria.pmpmapsdk.R.string.Start_Point;
        public static int Warning = com.zenmeria.pmpmapsdk.R.string.Warning;
        public static int app_name = com.zenmeria.pmpmapsdk.R.string.app_name;
        public static int dialog_cancel = com.zenmeria.pmpmapsdk.R.string.dialog_cancel;
        public static int dialog_default_title = com.zenmeria.pmpmapsdk.R.string.dialog_default_title;
        public static int dialog_ok = com.zenmeria.pmpmapsdk.R.string.dialog_ok;
        public static int google_maps_key = com.zenmeria.pmpmapsdk.R.string.google_maps_key;
        public static int loading = com.zenmeria.pmpmapsdk.R.string.loading;
        public static int search = com.zenmeria.pmpmapsdk.R.string.search;

        public string() {
        }
    }
}
