package com.gallarix.core.model;

import java.util.List;

/** Row of table url_threat_factors: the threat factors of one URL. */
public class URLThreatFactorsModel {
    public Long id;
    public String mURL;
    public List<String> mThreatFactors;

    public URLThreatFactorsModel() {
    }
}
