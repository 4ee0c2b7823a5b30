// dex rule set of on-device detection, served to the start host by the S3 stand-in (README: Start the app)
rule SPYWARE { strings: $a = "spy.dex" condition: $a }
