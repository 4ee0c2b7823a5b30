/*
 * Declares removal of every stored URL threat-factor record.
 */
package com.gallarix.core.dao;

public abstract class UrlThreatFactorsDao {
    public abstract void deleteAll();
}
