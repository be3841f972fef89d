/* Stand-in for Unity's native runtime: built as the empty libmono.so and libxdh.so that GameActivity loads. */
void stand_in(void) {}
