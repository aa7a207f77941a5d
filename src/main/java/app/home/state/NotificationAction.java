/*
 * A no-argument action for one notification. Variant 0 acknowledges it through
 * entendido$home_release, and any other variant marks it through abierto$home_release. Both paths
 * then clear notificationState. Each then passes a ContinueWatchingReload to a9.h0_2.o on scope,
 * built from the same four lists and states with final argument 1.
 */
package app.home.state;

import app.schedule.NotificationItem;
import com.dorvivik.feature.home.NotificationCenterViewModel;
import java.util.List;
import java.util.Map;

public final class NotificationAction implements o8.a_2 {
    /**
     * Only 0 is singled out; every other value takes the abierto$home_release branch.
     */
    public final int variant;
    public final NotificationCenterViewModel viewModel;
    public final NotificationItem notification;
    public final a9.d0_2 scope;
    public final k0.d1_2 notificationState;
    public final List categories;
    public final Map topItems;
    public final k0.d1_2 emisoras;
    public final k0.d1_2 peliculas;

    public NotificationAction(NotificationCenterViewModel viewModel, NotificationItem notification, a9.d0_2 scope,
            k0.d1_2 notificationState, List categories, Map topItems, k0.d1_2 emisoras, k0.d1_2 peliculas,
            int variant) {
        this.variant = variant;
        this.viewModel = viewModel;
        this.notification = notification;
        this.scope = scope;
        this.notificationState = notificationState;
        this.categories = categories;
        this.topItems = topItems;
        this.emisoras = emisoras;
        this.peliculas = peliculas;
    }

    @Override
    public final Object invoke() {
        switch (variant) {
            case 0:
                {
                    viewModel.entendido$home_release(notification);
                    // The clear comes after the view model call and before the reload is built, so
                    // the state is already null when the reload is created.
                    notificationState.setValue(null);
                    ContinueWatchingReload reload =
                            new ContinueWatchingReload(categories, topItems, emisoras, peliculas, null, 1);
                    a9.h0_2.o(scope, null, reload, 3);
                    break;
                }
            default:
                {
                    viewModel.abierto$home_release(notification);
                    notificationState.setValue(null);
                    ContinueWatchingReload reload =
                            new ContinueWatchingReload(categories, topItems, emisoras, peliculas, null, 1);
                    a9.h0_2.o(scope, null, reload, 3);
                    break;
                }
        }
        return c8.z_2.a;
    }
}
