/*
 * Supplies one shared instance each of the card, device, key, peripheral, other, bluetooth and
 * extended-card request interfaces, created by reflection from classes loaded by name at run time.
 * Each getter first loads the class and throws RuntimeException when it is missing. It then
 * creates the instance with the no-argument constructor only while its static field is still null.
 * Finally it hands the caller's listener to the instance's setCallback method through reflection.
 * Because the instances live in static fields, every caller of a getter gets the same object, and
 * a listener bound later is set on the object earlier callers already hold.
 */
package com.dorvovan.oaf.apiv2;

import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv2_extend.CallBackCardInterface_Extend;
import com.dorvovan.oaf.apiv2_extend.RequestCardInterface_Extend;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.scf4a.ConnSession;
import org.scf4a.Event;

/**
 * The API of Apiv2 .
 */
public class APIProxy {

    /**
     * Lazily filled caches, one per interface. Nothing in this class clears them, so once set the
     * same object is returned for as long as the class stays loaded.
     */
    static private RequestCardInterface cardInterface;
    static private RequestDeviceInterface deviceInterface;
    static private RequestKeyInterface keyInterface;
    static private RequestPeripheralInterface peripheralInterface;
    static private RequestOtherInterface otherInterface;
    static private BlueToothOperateInterface blueToothInterface;
    static private RequestCardInterface_Extend cardExtendInterface;

    /**
     * Loads className through the loader that loaded APIProxy. A ClassNotFoundException is printed
     * and becomes a null return, which each getter turns into a RuntimeException naming the API.
     */
    private static Class<?> loadApiClass(String className, String staticFieldName) {

        Class<?> clazzApi = null;
        boolean isOaf = false;
        ClassLoader classLoader = APIProxy.class.getClassLoader();
        try {
            clazzApi = classLoader.loadClass(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (clazzApi != null && isOaf) {
            LogUtils.debug("ConnectType", String.valueOf(ConnSession.getInstance().getType()));
            Event.ConnectType connectType = ConnSession.getInstance().getType();
            switch (connectType) {
                case SPP:
                case BLE:
                case USB:
                    return clazzApi;
                case SPI:
                    return null;
                default:
                    break;
            }
        }
        if (clazzApi == null) {
            if (isOaf) {
                clazzApi = null;
            } else {
                clazzApi = null;
            }
        }

        return clazzApi;
    }

    /**
     * Binds a listener to a created instance. A missing method, an access failure, or an exception
     * thrown inside setCallback is only printed, so the getter still returns the instance without
     * the listener set.
     */
    private static void bindCallback(Class<?> clazzApi, Object obj, Class<?> paramClazz, Object callback) {
        try {
            // getMethod matches the declared parameter type exactly, so setCallback must be
            // declared with paramClazz itself, not a supertype of it.
            Method m = clazzApi.getMethod("setCallback", paramClazz);
            m.invoke(obj, callback);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the RequestCardInterface with callback.
     *
     * @param cardInterfaceListener if callback is not null , will set the callback
     * @return the RequestCardInterface
     */

    public static RequestCardInterface getCard(CallBackCardInterface cardInterfaceListener) {
        // The class is looked up on every call, even when an instance is already cached, so a
        // missing class fails the call before the cache is consulted.
        Class<?> clazzApi = loadApiClass("com.dorvovan.oaf.mpos.CardAPI", "com.dorvovan.oaf.smartpos.CardAPI");
        if (clazzApi == null) {
            throw new RuntimeException("CardAPI not implemented.");
        }
        // If newInstance fails, the exception is printed and the field stays null, so a later call
        // tries to create the instance again.
        if (cardInterface == null) {
            try {
                cardInterface = (RequestCardInterface) clazzApi.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // A null listener skips binding, so a callback set by an earlier caller stays on the
        // shared instance.
        if (cardInterfaceListener != null) {
            LogUtils.debug("cardInterface={}", cardInterfaceListener);
            bindCallback(clazzApi, cardInterface, CallBackCardInterface.class, cardInterfaceListener);
        }
        return cardInterface;
    }

    /**
     * Gets the RequestCardInterface.
     *
     * @return the RequestCardInterface
     */

    public static RequestCardInterface getCard() {
        // Passes null, so this returns the shared card instance without touching its callback.
        return getCard(null);
    }

    /**
     * Gets the RequestDeviceInterface with callback.
     *
     * @param deviceInterfaceListener if callback is not null , will set the callback
     * @return the RequestDeviceInterface
     */

    public static RequestDeviceInterface getDevice(CallBackDeviceInterface deviceInterfaceListener) {
        Class<?> clazzApi = loadApiClass("com.dorvovan.oaf.mpos.DeviceAPI", "com.dorvovan.oaf.smartpos.DeviceAPI");
        if (clazzApi == null) {
            throw new RuntimeException("DeviceAPI not implemented.");
        }
        // Same create-once rule as the card getter: the first successful creation fixes which
        // object every later caller receives.
        if (deviceInterface == null) {
            try {
                deviceInterface = (RequestDeviceInterface) clazzApi.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        if (deviceInterfaceListener != null) {
            LogUtils.debug("deviceInterface={}", deviceInterfaceListener);
            bindCallback(clazzApi, deviceInterface, CallBackDeviceInterface.class, deviceInterfaceListener);
        }
        return deviceInterface;
    }

    /**
     * Gets the RequestKeyInterface with callback.
     *
     * @param keyInterfaceListener if callback is not null , will set the callback
     * @return the RequestKeyInterface
     */

    public static RequestKeyInterface getKey(CallBackKeyInterface keyInterfaceListener) {
        Class<?> clazzApi = loadApiClass("com.dorvovan.oaf.mpos.KeyAPI", "com.dorvovan.oaf.smartpos.KeyAPI");
        if (clazzApi == null) {
            throw new RuntimeException("KeyAPI not implemented.");
        }
        // Key instance follows the same load, create-once and bind steps, with
        // CallBackKeyInterface as the setCallback parameter type.
        if (keyInterface == null) {
            try {
                keyInterface = (RequestKeyInterface) clazzApi.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        if (keyInterfaceListener != null) {
            LogUtils.debug("keyInterface={}", keyInterfaceListener);
            bindCallback(clazzApi, keyInterface, CallBackKeyInterface.class, keyInterfaceListener);
        }
        return keyInterface;
    }

    /**
     * Gets the RequestPeripheralInterface with callback.
     *
     * @param peripheralInterfaceListener if callback is not null , will set the callback
     * @return the RequestPeripheralInterface
     */

    public static RequestPeripheralInterface getPeripheral(CallBackPeripheralInterface peripheralInterfaceListener) {
        // The exception text here says "Peripheral", not "PeripheralAPI", which matters to
        // anything matching on the message.
        Class<?> clazzApi = loadApiClass("com.dorvovan.oaf.mpos.PeripheralAPI", "com.dorvovan.oaf.smartpos.PeripheralAPI");
        if (clazzApi == null) {
            throw new RuntimeException("Peripheral not implemented.");
        }
        if (peripheralInterface == null) {
            try {
                peripheralInterface = (RequestPeripheralInterface) clazzApi.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        if (peripheralInterfaceListener != null) {
            bindCallback(clazzApi, peripheralInterface, CallBackPeripheralInterface.class, peripheralInterfaceListener);
            LogUtils.debug("peripheralInterface={}", peripheralInterfaceListener);
        }
        return peripheralInterface;
    }

    /**
     * Gets the RequestOtherInterface with callback.
     *
     * @param otherInterfaceListener if callback is not null , will set the callback
     * @return the RequestOtherInterface
     */

    public static RequestOtherInterface getOther(CallBackOtherInterface otherInterfaceListener) {
        Class<?> clazzApi = loadApiClass("com.dorvovan.oaf.mpos.OtherAPI", "com.dorvovan.oaf.smartpos.OtherAPI");
        if (clazzApi == null) {
            throw new RuntimeException("OtherAPI not implemented.");
        }
        // Created at most once, like the other cached interfaces, and shared by every caller of
        // getOther.
        if (otherInterface == null) {
            try {
                otherInterface = (RequestOtherInterface) clazzApi.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        if (otherInterfaceListener != null) {
            LogUtils.debug("cardInterface={}", otherInterfaceListener);
            bindCallback(clazzApi, otherInterface, CallBackOtherInterface.class, otherInterfaceListener);
        }
        return otherInterface;
    }

    /**
     * Gets the BlueToothOperateInterface with callback.
     *
     * @param blueToothOperateListener the callback to set
     * @return the BlueToothOperateInterface
     */

    public static BlueToothOperateInterface getBlueTooth(BlueToothOperateListener blueToothOperateListener) {
        Class<?> clazzApi = loadApiClass("com.dorvovan.oaf.mpos.BlueToothAPI", null);
        if (clazzApi == null) {
            throw new RuntimeException("BlueToothAPI not implemented.");
        }
        // Creation is attempted only while the field is null, so the instance from the first
        // successful call is kept.
        if (blueToothInterface == null) {
            try {
                blueToothInterface = (BlueToothOperateInterface) clazzApi.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Binding here is unconditional: unlike the card, device, key, peripheral and other
        // getters, a null listener is still passed to setCallback.
        LogUtils.debug("blueToothOperateListener={}", blueToothOperateListener);
        bindCallback(clazzApi, blueToothInterface, BlueToothOperateListener.class, blueToothOperateListener);
        return blueToothInterface;
    }

    /**
     * Gets the RequestCardInterface_Extend with callback.
     *
     * @param cardInterfaceListener_extend the callback to set
     * @return the RequestCardInterface_Extend
     */

    public static RequestCardInterface_Extend getCard_Extend(CallBackCardInterface_Extend cardInterfaceListener_extend) {
        Class<?> clazzApi = loadApiClass("com.dorvovan.oaf.mpos.CardAPI_Extend", null);
        if (clazzApi == null) {
            throw new RuntimeException("CardAPI_Extend not implemented.");
        }
        // Shares the create-once rule, and the no-argument getCard_Extend below relies on this
        // field to skip creation and binding.
        if (cardExtendInterface == null) {
            try {
                cardExtendInterface = (RequestCardInterface_Extend) clazzApi.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        LogUtils.debug("cardInterface={}", cardInterfaceListener_extend);
        // As in the bluetooth getter, the listener is always passed on, so a null argument reaches
        // setCallback on the shared instance.
        bindCallback(clazzApi, cardExtendInterface, CallBackCardInterface_Extend.class, cardInterfaceListener_extend);
        return cardExtendInterface;
    }

    /**
     * Gets the RequestCardInterface_Extend
     *
     * @return the RequestCardInterface_Extend
     */

    public static RequestCardInterface_Extend getCard_Extend() {
        // Reuses the cached instance and keeps its callback; only a call before any instance exists
        // passes null on to setCallback.
        if (cardExtendInterface != null) {
            return cardExtendInterface;
        }
        return getCard_Extend(null);
    }
}
