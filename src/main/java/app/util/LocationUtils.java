/*
 * Finds a device location by walking a chain of providers and reports it through LocationCallback.
 * getLocation tries the GPS provider's last known fix first. Without one it calls
 * getLocationFromNetwork, which in turn falls back to getLocationFromBest, where LocationManager
 * picks the best enabled provider for a coarse, low-power Criteria. onLocationGot or onFailed
 * report the lookup result. When listen is true, a listener from createLocationListener forwards
 * later fixes to onLocationChanged. SecurityException and other exceptions are turned into
 * onFailed.
 */
package app.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public abstract class LocationUtils
{
    /**
     * onLocationGot and onFailed carry the result of the initial lookup. onLocationChanged
     * receives only updates from listeners registered when listen is true.
     */
    public interface LocationCallback
    {
        void onLocationGot(Location location);

        void onFailed();

        void onLocationChanged(Location location);
    }

    /**
     * The callback must be non-null on success paths, because onLocationGot is called without a
     * null check. Only the catch blocks check for null.
     */
    public static void getLocation(Context ctx, boolean listen, LocationCallback callback)
    {
        VideoLog.info("获得地理位置 getLocation ");
        Location location = null;

        try
        {
            LocationManager locMng = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

            // Even with the GPS provider disabled, its last known fix is still read and delivered
            // if one exists.
            if (!locMng.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
                location = locMng.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if (location != null)
                {
                    VideoLog.info("获得地理位置 getLocation GPS 关闭状态 但是历史记录有 " + location.toString());
                    // 位置信息可用
                    callback.onLocationGot(location);
                } else
                {
                    VideoLog.info("获得地理位置 getLocation GPS 关闭状态");
                    LocationUtils.getLocationFromNetwork(ctx, listen, callback);
                }

                // Returning here means no GPS listener is registered while GPS is off. The network
                // fallback may still register its own listener.
                return;
            }

            // 获取最后一次的位置信息
            location = locMng.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null)
            {
                // 位置信息可用
                VideoLog.info("获得地理位置 从gps获取经纬度 " + location.toString());

                callback.onLocationGot(location);
            } else
            {
                VideoLog.info("获得地理位置 从gps获取经纬度 失败");
                LocationUtils.getLocationFromNetwork(ctx, listen, callback);
            }

            // With GPS enabled and listen true, a GPS listener is registered even when the first
            // result came from the network fallback, so updates may arrive from two providers.
            // minTime 0 and minDistance 100 mean an update follows movement of at least 100
            // metres. This overload delivers on the calling thread's Looper, so the caller needs
            // one.
            if (listen)
            {
                locMng.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 100.0F, createLocationListener(callback));
            }
        } catch (SecurityException localSecurityException)
        {

            VideoLog.info("获得地理位置 SecurityException " + localSecurityException.toString());
            if (callback != null)
            {
                callback.onFailed();
            }
        } catch (Exception localException)
        {
            VideoLog.error("获得地理位置 Exception " + localException.toString());

            if (callback != null)
            {
                callback.onFailed();
            }
        }
    }

    /**
     * Last resort in the chain. Accuracy 2 is Criteria.ACCURACY_COARSE and power 1 is
     * Criteria.POWER_LOW, and getBestProvider with true considers only enabled providers. With no
     * fix, onFailed is called. Yet when listen is true a listener is still registered, on the
     * "network" provider rather than provider_type, so onLocationChanged may follow onFailed.
     */
    private static void getLocationFromBest(Context ctx, boolean listen, LocationCallback callback)
    {
        Location location = null;
        Criteria criteria = new Criteria();
        criteria.setAccuracy(2);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setPowerRequirement(1);

        LocationManager locMng = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

        try
        {
            // 获取满足Criteria条件的定位器的名字
            String provider_type = locMng.getBestProvider(criteria, true);
            // 获取最后一次的位置信息
            location = locMng.getLastKnownLocation(provider_type);
            if (location != null)
            {
                VideoLog.info("获得地理位置 从Best获取经纬度 " + location.toString());
                // 位置信息可用
                callback.onLocationGot(location);
            } else
            {
                callback.onFailed();
                VideoLog.info("获得地理位置 从Best获取经纬度 失败");
            }

            if (listen)
            {
                locMng.requestLocationUpdates("network", 0L, 100.0F, createLocationListener(callback));
            }
        } catch (SecurityException localSecurityException)
        {

            if (callback != null)
            {
                callback.onFailed();
            }

            VideoLog.error("获得地理位置 SecurityException " + localSecurityException.toString());
        } catch (Exception localException)
        {
            if (callback != null)
            {
                callback.onFailed();
            }
            VideoLog.error("获得地理位置 Exception " + localException.toString());
        }
    }

    /**
     * A disabled network provider, or one with no fix, hands off to getLocationFromBest and
     * returns. So this method registers its own listener only after it has delivered a fix itself.
     */
    private static void getLocationFromNetwork(Context ctx, boolean listen, LocationCallback callback)
    {
        Location location = null;

        LocationManager locMng = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

        try
        {
            if (!locMng.isProviderEnabled("network"))
            {
                VideoLog.info("获得地理位置 从网络获取经纬度 不支持");
                getLocationFromBest(ctx, listen, callback);

                return;
            }

            // 获取最后一次的位置信息
            location = locMng.getLastKnownLocation("network");
            if (location != null)
            {
                VideoLog.info("获得地理位置 从网络获取经纬度 " + location.toString());
                // 位置信息可用
                callback.onLocationGot(location);
            } else
            {
                VideoLog.info("获得地理位置 从网络获取经纬度 失败");
                getLocationFromBest(ctx, listen, callback);

                return;
            }

            if (listen)
            {
                locMng.requestLocationUpdates("network", 0L, 100.0F, createLocationListener(callback));
            }
        } catch (SecurityException localSecurityException)
        {
            if (callback != null)
            {
                callback.onFailed();
            }

            VideoLog.info("获得地理位置 SecurityException " + localSecurityException.toString());
        } catch (Exception localException)
        {

            if (callback != null)
            {
                callback.onFailed();
            }

            VideoLog.error("获得地理位置 Exception " + localException.toString());
        }
    }

    /**
     * Each call builds a new listener. Only onLocationChanged reaches the callback; provider and
     * status changes are just logged.
     */
    private static LocationListener createLocationListener(final LocationCallback callback)
    {
        return new LocationListener()
        {
            @Override
            public void onLocationChanged(Location location)
            {
                callback.onLocationChanged(location);
                VideoLog.info("获得地理位置 " + location.toString());
            }

            @Override
            public void onProviderDisabled(String provider)
            {
                VideoLog.info("获得地理位置 onProviderDisabled provider:" + provider);
            }

            @Override
            public void onProviderEnabled(String provider)
            {
                VideoLog.info("获得地理位置 onProviderEnabled provider:" + provider);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras)
            {
                VideoLog.info("获得地理位置 onStatusChanged provider:" + provider + " status:" + status);
            }
        };
    }
}
