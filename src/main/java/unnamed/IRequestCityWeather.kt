/*
 * Sends weather requests across a Binder boundary through the Proxy, which writes each call's
 * arguments into a Parcel and blocks until the remote side replies. Every proxy method follows the
 * same sequence: obtain a data and a reply parcel, write the interface token, write the arguments
 * in a fixed order, then transact with that method's own code (4, 5, 1 or 7). It then reads any
 * exception the reply carries and recycles both parcels. The interface declares no return values,
 * so a reply only tells whether the call threw.
 */
package unnamed

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.RemoteException

interface IRequestCityWeather : IInterface {

    @Throws(RemoteException::class)
    fun getCityWeather(request: PendingRequest?, cityId: String?)
    @Throws(RemoteException::class)
    fun getWeatherForCity(request: PendingRequest?, cityId: String?)
    @Throws(RemoteException::class)
    fun queryWeather(requestData: RequestData?)
    @Throws(RemoteException::class)
    fun queryWeatherAt(requestData: RequestData?, param1: Int, param2: Int)

    /**
     * Combines Binder with the interface and hosts the Proxy that callers use against a remote
     * object.
     */
    abstract class Stub : Binder(), IRequestCityWeather {

        companion object {
            const val DEFAULT_RESULT = 0x0 /* 0 */
        }

        // Holds the remote IBinder that every method transacts on; asBinder hands back that same
        // object.
        class Proxy (
            var remote: IBinder
        ) : IRequestCityWeather {

            override fun asBinder(): IBinder {
                return this.remote
            }

            override fun getCityWeather(request: PendingRequest?, cityId: String?) {
                val _data = Parcel.obtain()
                val _reply = Parcel.obtain()

                try {
                    // Parcels are read back in the order written, so the token goes first and the
                    // arguments follow in exactly this order.
                    _data.writeInterfaceToken("com.huawei.android.totemweather.aidl.IRequestCityWeather")
                    // A PendingRequest that is not a PendingRequest.Stub fails this cast before
                    // anything is sent; a null request writes a null binder.
                    _data.writeStrongBinder((request as PendingRequest.Stub?))
                    _data.writeString(cityId)
                    // Flags of 0 make this a two-way call, so the thread blocks until the remote
                    // side returns.
                    if (!this.remote.transact(4, _data, _reply, 0x0) /* 0 */) {
                        Stub.DEFAULT_RESULT
                    }

                    // readException rethrows an exception that the remote side wrote into the
                    // reply, so remote failures surface in the caller.
                    _reply.readException()
                } finally {
                    // The finally block recycles both parcels even when transact or readException
                    // throws, so the pooled parcels are always returned.
                    _reply.recycle()
                    _data.recycle()
                }
            }

            override fun getWeatherForCity(request: PendingRequest?, cityId: String?) {
                val _data = Parcel.obtain()
                val _reply = Parcel.obtain()

                try {
                    _data.writeInterfaceToken("com.huawei.android.totemweather.aidl.IRequestCityWeather")
                    _data.writeStrongBinder((request as PendingRequest.Stub?))
                    _data.writeString(cityId)
                    if (!this.remote.transact(5, _data, _reply, 0x0) /* 0 */) {
                        Stub.DEFAULT_RESULT
                    }

                    _reply.readException()
                } finally {
                    _reply.recycle()
                    _data.recycle()
                }
            }

            override fun queryWeather(requestData: RequestData?) {
                val _data = Parcel.obtain()
                val _reply = Parcel.obtain()

                try {
                    _data.writeInterfaceToken("com.huawei.android.totemweather.aidl.IRequestCityWeather")
                    var _tmp: Int = 1
                    // A 1 followed by the parcelable or a lone 0 marks whether RequestData is
                    // present, so the reader knows whether to unpack one.
                    if (requestData != null) {
                        _data.writeInt(_tmp)
                        requestData.writeToParcel(_data, 0x0 /* 0 */)
                    } else {
                        _data.writeInt(0x0 /* 0 */)
                    }

                    if (!this.remote.transact(1, _data, _reply, 0x0) /* 0 */) {
                        Stub.DEFAULT_RESULT
                    }

                    _reply.readException()
                } finally {
                    _reply.recycle()
                    _data.recycle()
                }
            }

            override fun queryWeatherAt(requestData: RequestData?, param1: Int, param2: Int) {
                val _data = Parcel.obtain()
                val _reply = Parcel.obtain()

                try {
                    _data.writeInterfaceToken("com.huawei.android.totemweather.aidl.IRequestCityWeather")
                    var _tmp: Int = 1
                    if (requestData != null) {
                        _data.writeInt(_tmp)
                        requestData.writeToParcel(_data, 0x0 /* 0 */)
                    } else {
                        _data.writeInt(0x0 /* 0 */)
                    }

                    // The two ints come after the RequestData section, whichever marker was
                    // written, and must stay in this position.
                    _data.writeInt(param1)
                    _data.writeInt(param2)
                    if (!this.remote.transact(7, _data, _reply, 0x0) /* 0 */) {
                        Stub.DEFAULT_RESULT
                    }

                    _reply.readException()
                } finally {
                    _reply.recycle()
                    _data.recycle()
                }
            }

        }
    }
}
