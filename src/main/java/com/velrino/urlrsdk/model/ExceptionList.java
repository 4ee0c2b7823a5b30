/*
 * Holds two optional string sets, one of apps and one of subnets, and hands them out only as
 * read-only views. isSameAs compares two lists by set contents, with special handling for a null
 * argument and for sets that were never assigned, and hasSubnets reports whether any subnet entry
 * exists.
 */
package com.velrino.urlrsdk.model;

import java.util.Collections;
import java.util.Set;

public class ExceptionList
{
    private Set<String> apps;
    private Set<String> subnets;

    /**
     * Returns a read-only view of the app set, or null when the set was never assigned, so callers
     * must handle both.
     */
    public Set<String> getApps()
    {
        if (this.apps == null)
        {
            return null;
        }
        else
        {
            return Collections.unmodifiableSet(this.apps);
        }
    }

    public Set<String> getSubnets()
    {
        if (this.subnets == null)
        {
            return null;
        }
        else
        {
            return Collections.unmodifiableSet(this.subnets);
        }
    }

    /**
     * A null other counts as equal only when both own sets are null or empty. Otherwise each set
     * must be null on both sides or present on both, so an empty set here against a null one there
     * gives false.
     */
    public boolean isSameAs(ExceptionList other)
    {
        if (other == null)
        {
            return (this.subnets == null || this.subnets.isEmpty())
                    && (this.apps == null || this.apps.isEmpty());
        }
        else if (this.subnets == null && other.subnets != null)
        {
            return false;
        }
        else if (this.subnets != null && other.subnets == null)
        {
            return false;
        }
        else if (this.apps == null && other.apps != null)
        {
            return false;
        }
        else if (this.apps != null && other.apps == null)
        {
            return false;
        }
        else
        {
            if (this.subnets != null)
            {
                // Checking containsAll both ways means equal contents regardless of order: {a,b}
                // against {b,a} is true, and {a} against {a,b} is false.
                if (!this.subnets.containsAll(other.subnets) || !other.subnets.containsAll(this.subnets))
                {
                    return false;
                }

            }
            if (this.apps != null)
            {
                if (!this.apps.containsAll(other.apps) || !other.apps.containsAll(this.apps))
                {
                    return false;
                }

            }
            return true;
        }

    }

    public boolean hasSubnets()
    {
        return this.subnets != null && !this.subnets.isEmpty();
    }


}
