package com.lanvotro.mockingbird.instrumenter;
