package com.renrirel.extensions.di

// Worker class names for which no worker is created
val removedWorkers = listOf("com.renrirel.freke.model.account.worker.DeviceAssociationWorker")
