package com.dorvivik.core.network.update
