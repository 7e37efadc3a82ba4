/* Stand-in for the service-bus host's EndPointOperations: what the host tells a provider about an
   endpoint's life cycle (create, update, delete, suspend, resume). */
package com.bea.wli.sb.transports;

import com.bea.wli.config.Ref;

public class EndPointOperations
{
    public static class CommonOperation
    {
        private final Ref _ref;

        public CommonOperation(Ref ref)
        {
            _ref = ref;
        }

        public Ref getRef()
        {
            return _ref;
        }
    }

    public static class Create extends CommonOperation
    {
        private final EndPointConfiguration _config;
        private final boolean _enabled;

        public Create(Ref ref, EndPointConfiguration config, boolean enabled)
        {
            super(ref);
            _config = config;
            _enabled = enabled;
        }

        public EndPointConfiguration getEndPointConfiguration()
        {
            return _config;
        }

        public boolean isEnabled()
        {
            return _enabled;
        }
    }

    /** Carries the new configuration; the old one is the provider's own. */
    public static class Update extends Create
    {
        public Update(Ref ref, EndPointConfiguration config, boolean enabled)
        {
            super(ref, config, enabled);
        }
    }

    public static class Delete extends CommonOperation
    {
        public Delete(Ref ref)
        {
            super(ref);
        }
    }

    public static class Suspend extends CommonOperation
    {
        public Suspend(Ref ref)
        {
            super(ref);
        }
    }

    public static class Resume extends CommonOperation
    {
        public Resume(Ref ref)
        {
            super(ref);
        }
    }

    public static Create getCreateFromUpdate(Update update)
    {
        return new Create(update.getRef(), update.getEndPointConfiguration(), update.isEnabled());
    }

    public static Delete getDeleteFromUpdate(Update update)
    {
        return new Delete(update.getRef());
    }
}
