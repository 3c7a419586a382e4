package app.ui;

import com.ai47.vpn.data.ApiClient;

public final class FetchAnnouncementsTask extends v3.h_2 implements b4.p {
    public FetchAnnouncementsTask(t3.e_2 continuation) {
        super(2, continuation);
    }

    @Override
    public final t3.e_2 b(Object obj, t3.e_2 continuation) {
        return new FetchAnnouncementsTask(continuation);
    }

    @Override
    public final Object f(Object p0, Object p1) {
        return ((FetchAnnouncementsTask) b((j4.q_2) p0, (t3.e_2) p1)).d(p3.h_2.a);
    }

    @Override
    public final Object d(Object $result) {
        u3.a_2 coroutineSingletons = u3.a_2.COROUTINE_SUSPENDED;
        f1.h_2.y($result);
        // Exceptions are not caught here, so failures propagate out of this task instead of
        // becoming a message.
        return ApiClient.INSTANCE.fetchAnnouncements();
    }
}
