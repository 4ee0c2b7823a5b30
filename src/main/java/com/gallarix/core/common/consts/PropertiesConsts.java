package com.gallarix.core.common.consts;

/** Names of the device properties reported to the gateway (name() is the wire key). */
public final class PropertiesConsts {

    private PropertiesConsts() {
    }

    /** Network (MITM) properties. */
    public enum SpecialProperties {
        ArpPoisoning, CertificatePinning, SSLStripping, RogueAttack, InvalidCertificate, MitmTLSDowngrade,
        MitmMitigationVpn, Captive
    }

    /** Root detection properties. */
    public enum RootDetectionProperties {
        DMVerityDisabled, DMVerityChanged, PartitionWritable, SUFileFound, SUPartitionAdded, SystemRootProperties,
        UnixSocketOpened, RootedNonCommunity, MountInfo, MagiskInstalled, Ports, AndroidUnofficialRom
    }

    /** Device settings reported as unsecured; none beyond the keys Utils.isUnsecuredSettings names. */
    public enum Properties {
    }
}
