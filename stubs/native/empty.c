/* Stands in for the prebuilt gnustl_shared and toadlet_* native libraries: they hold nothing here. */
