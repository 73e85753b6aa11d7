package COM.elrolix.web.marshaling.reader;

import java.util.HashMap;
import java.util.Map;

/**
 * Chooses, by the class of the object to build, the factory that builds it.
 */
public class ObjectFactoryRegistry
{
    private final Map<Class<?>, Class<? extends IObjectFactory>> factories_ = new HashMap<Class<?>, Class<? extends IObjectFactory>>();

    /** Objects of the class and its subclasses are built by instances of the factory class. */
    public void register(final Class<?> type, final Class<? extends IObjectFactory> cFactory)
    {
        factories_.put(type, cFactory);
    }

    /**
     * Builds the object with the factory registered for its class or nearest superclass, acquired
     * through the context if there is one. Without a factory willing to build it, the class's public
     * no-argument constructor is used.
     */
    @SuppressWarnings("unchecked")
    public Object instantiate(final Class<?> type, final Object container, final IObjectReader reader, final IResourceContext context)
        throws InstantiationException, IllegalAccessException
    {
        for (Class<?> c = type; c != null; c = c.getSuperclass())
        {
            final Class<? extends IObjectFactory> cFactory = factories_.get(c);
            if (cFactory != null)
            {
                final IObjectFactory factory = context == null ? cFactory.newInstance()
                        : context.acquireObjectFactory((Class<IObjectFactory>) cFactory);
                if (factory != null && factory.isInstantiable(type, container, reader))
                    return factory.createObject(type, container, reader);
                break;
            }
        }
        return type.newInstance();
    }
}
