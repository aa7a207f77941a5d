/*
 * Acts as a Hilt service component builder: service stores the given service in target and returns
 * this builder, and build then requires a Service in target before creating a new component, so
 * service must be called first.
 */
package app.render

import android.app.Service
import com.dorvivik.app.ServiceComponentBuilderBase as ServiceBuilder
import com.dorvivik.app.ViewAndServiceComponentImpl as ServiceComponentImpl
import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.internal.Preconditions

/**
 * Shared holder whose [kind] selects the role it plays; [target] is the object that role works on.
 */
open class ViewHolderDispatch : ServiceBuilder {

    @JvmField
    val kind: Int

    @JvmField
    var target: Any? = null

    constructor(kind: Int, marker: Char) {
        this.kind = kind
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    override fun build(): ServiceComponent {
        // The cast to Service happens before the requirement check, so a target that is not a
        // Service fails at the cast.
        Preconditions.checkBuilderRequirement(target as Service, Service::class.java)
        return ServiceComponentImpl()
    }

    override fun service(service: Service): ServiceComponentBuilder {
        target = Preconditions.checkNotNull(service)
        return this
    }

}
