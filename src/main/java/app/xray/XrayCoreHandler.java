/*
 * Wraps one native core controller at a time, held in the controller field. start first stops any
 * earlier controller. It then creates a new one with this object as its callback handler, runs it
 * on the given TUN file descriptor and checks that it reports running. stop detaches the
 * controller and stops it, and the three callbacks only forward core messages to the logger.
 */
package app.xray;

import kotlin.jvm.functions.Function1;

import logging.LogDispatcher;

import kotlin.jvm.internal.Intrinsics;

import libv2ray.CoreCallbackHandler;
import libv2ray.CoreController;
import libv2ray.Libv2ray;

/**
 * 基于 libv2ray 的 Xray-core 核心处理器：持有 CoreController 引用，
 * 提供 start/stop，并把核心回调输出到日志。
 */
public final class XrayCoreHandler implements CoreCallbackHandler {

    public final Function1 logger;

    public CoreController controller;

    public XrayCoreHandler() {
        this.logger = LogDispatcher.INSTANCE;
    }

    /** 使用 Xray 配置 JSON 启动核心。抛出异常表示失败。 */
    public final void start(String configJson, int tunFd) {
        Intrinsics.checkNotNullParameter(configJson, "configJson");

        // 确保先前实例已释放
        stop();

        CoreController newController = Libv2ray.newCoreController(this);
        // The field is set before startLoop, so if startLoop throws or the core does not start, a
        // later stop() can still release this controller.
        controller = newController;
        newController.startLoop(configJson, tunFd);

        if (!newController.getIsRunning()) {
            throw new IllegalStateException("Xray 核心启动后未进入运行状态");
        }
    }

    /** 停止并释放当前核心实例。 */
    public final void stop() {
        CoreController current = controller;
        if (current == null) return;
        // The field is cleared before stopLoop, so it is empty even if stopLoop throws, and a
        // second stop() returns at once.
        controller = null;
        try {
            current.stopLoop();
        } catch (Throwable e) {
            logger.invoke("Xray stopLoop 异常：" + e.getClass().getSimpleName() + " " + e.getMessage());
        }
    }

    @Override
    public final long onEmitStatus(long code, String msg) {
        logger.invoke("Xray[" + code + "]: " + (msg != null ? msg : ""));
        return 0L;
    }

    @Override
    public final long shutdown() {
        logger.invoke("Xray 核心停止回调（shutdown）");
        return 0L;
    }

    @Override
    public final long startup() {
        logger.invoke("Xray 核心启动回调（startup）");
        return 0L;
    }
}
