package com.bosch.myspin.keyboardlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;

import com.bosch.myspin.headunit.HeadUnitStandIn;
import com.bosch.myspin.serverimpl.service.ServiceContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Screen streaming in a protocol 1.0.x session with the head-unit stand-in: the app's screen is
 * captured by the app's side ({@link ScreenCaptureClient}), compressed into the service's shared
 * memory, taken by the service's {@link FrameProvider} on the head unit's framebuffer update request
 * and sent by the stack as a framebuffer update in the head unit's size and pixel format.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamFrameTest {

    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();

    private FrameProvider frameProvider;

    /** The delegate as MySpinService is to the stack for frames: requests go to the frame provider. */
    private MySpinEventDelegate delegate() {
        return (MySpinEventDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MySpinEventDelegate.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, final Object[] args) {
                        if (method.getName().equals("hashCode")) {
                            return System.identityHashCode(proxy);
                        } else if (method.getName().equals("equals")) {
                            return proxy == args[0];
                        } else if (method.getName().equals("onRuntimeStarted")) {
                            events.add("runtime");
                        } else if (method.getName().equals("onFrameRequestChanged")) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    frameProvider.requestFrame((Boolean) args[0]);
                                }
                            });
                        }
                        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
    }

    /** Reads v1.0 packets (9-byte big-endian header) and keeps the framebuffer updates (type 26). */
    private void readFrames(final HeadUnitStandIn headUnit) {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        ByteBuffer header = ByteBuffer.wrap(headUnit.read(9));
                        int type = header.get() & 0xFF;
                        header.getInt();
                        byte[] payload = headUnit.read(header.getInt());
                        if (type == 26) {
                            frames.add(payload);
                        }
                    }
                } catch (Exception closed) {
                    // the session ended
                }
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    private byte[] awaitFrame() throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            byte[] frame = frames.poll(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (frame != null) {
                return frame;
            }
        }
        return null;
    }

    @Test
    public void theAppScreenReachesTheHeadUnitAsFramebufferUpdateInItsSizeAndPixelFormat() throws Exception {
        ServiceContextHolder.getInstance().setContext(RuntimeEnvironment.getApplication());
        ConnectionHolder.getInstance().reset();
        ScreenCaptureManager.setViewCaptureEnabled(true);
        try (HeadUnitStandIn headUnit = new HeadUnitStandIn()) {
            Socket phoneSide = new Socket(headUnit.getHost(), headUnit.getPort());
            headUnit.accept();
            final NetworkConnector connector = new NetworkConnector(phoneSide);
            final MySpinEventDelegate delegate = delegate();
            final MySpinStack[] stack = new MySpinStack[1];
            MySpinHandshakeStack handshake = new MySpinHandshakeStack(new MySpinHandshakeStack.ProtocolVersionHandler() {
                @Override
                public void handleProtocolVersion(ClientProtocolVersion version) {
                    stack[0] = new MySpinStackV10x(this, version);
                    stack[0].setEventDelegate(delegate);
                    connector.setChannelFactory(stack[0].getProtocolHandler());
                }

                @Override
                public void onVersionError() {
                }
            });
            handshake.setEventDelegate(delegate);
            assertTrue(connector.start(handshake.getProtocolHandler()));
            headUnit.read(13); // the phone's greeting ping
            headUnit.write(new HeadUnitStandIn.Bytes().u8(1).u32be(0).u32be(6)
                    .u16be(1).u16be(0).u16be(3).toArray());
            // client init: 400 x 240, no compression, RGB565 big endian
            byte[] name = "Demo IVI".getBytes("UTF-8");
            readFrames(headUnit);
            headUnit.write(new HeadUnitStandIn.Bytes().u8(11).u32be(1).u32be(1 + 2 + name.length + 2 + 2 + 3 + 4)
                    .u8(1).u16be(name.length).raw(name).u16be(400).u16be(240).u8(0).u8(2).u8(1).u32be(3)
                    .toArray());
            assertEquals("runtime", events.poll(5, java.util.concurrent.TimeUnit.SECONDS));

            // the service: shared memory for the head unit's screen, frames to the stack
            final Bundle info = stack[0].createLauncherInfo();
            final ServiceSharedMemoryManager sharedMemory = new ServiceSharedMemoryManager();
            sharedMemory.createMemory(info.getInt("com.bosch.myspin.clientdata.KEY_SCREEN_WIDTH")
                    * info.getInt("com.bosch.myspin.clientdata.KEY_SCREEN_HEIGHT") * 4);
            final ScreenCaptureClient app = new ScreenCaptureClient(RuntimeEnvironment.getApplication());
            frameProvider = new FrameProvider(new FrameListener() {
                @Override
                public void onFrameRequested() {
                    app.onFrameRequested();
                }

                @Override
                public void onFrameReady(byte[] frame, int frameSize) {
                    stack[0].sendBytes(frame, frameSize);
                }
            }, mainHandler, new HeadUnitFrameRateProvider(ConnectionHolder.getInstance()));
            frameProvider.onRuntimeBegins();
            app.setService(new ServiceBinder(sharedMemory));

            // the app: a red screen, connected and given the head unit's attributes
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            View content = new View(activity);
            content.setBackgroundColor(Color.RED);
            activity.setContentView(content);
            app.setActivity(activity);
            app.onConnected();
            app.setAttributes(info);
            frameProvider.scheduleNextFrame();

            // the head unit asks for the whole screen
            headUnit.write(new HeadUnitStandIn.Bytes().u8(25).u32be(4).u32be(9)
                    .u16be(0).u16be(0).u16be(400).u16be(240).u8(0).toArray());
            byte[] update = awaitFrame();
            assertNotNull("no framebuffer update reached the head unit", update);
            ByteBuffer in = ByteBuffer.wrap(update);
            assertEquals(1, in.get());            // one rectangle
            assertEquals(0, in.getShort());       // x
            assertEquals(0, in.getShort());       // y
            assertEquals(400, in.getShort());     // width
            assertEquals(240, in.getShort());     // height
            assertEquals(400 * 240 * 2, in.getInt());
            // a pixel well inside the app's content: red in RGB565, big endian
            int pixel = (120 * 400 + 300) * 2;
            assertEquals((byte) 0xF8, update[in.position() + pixel]);
            assertEquals((byte) 0x00, update[in.position() + pixel + 1]);

            app.onDisconnected();
            connector.stop(false);
        }
    }

    /** The service's binder as MySpinService's MainBinder serves it for frames and shared memory. */
    private class ServiceBinder extends MySpinService2.Stub {
        private final SharedMemoryManager sharedMemory;

        ServiceBinder(SharedMemoryManager sharedMemory) {
            this.sharedMemory = sharedMemory;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 4097) {
                sharedMemory.handleRequest(data, reply);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public void setSize(final int width, final int height, final int bytesPerFrame) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    frameProvider.addFrame(width, sharedMemory.getReader(), bytesPerFrame, false);
                }
            });
        }

        @Override
        public void registerClient(MySpinServiceClient client, int activityId, String packageName,
                                   String activityName, int sdkVersion, Bundle appAttributes) {
        }

        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        public Bundle getInfo() {
            return null;
        }

        @Override
        public Bundle getStatus() {
            return null;
        }

        @Override
        public void handleMethod(int command, Bundle argument) {
        }

        @Override
        public Bundle handleReturnMethod(int command, Bundle argument) {
            return null;
        }
    }
}
