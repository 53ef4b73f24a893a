/* packages "org.slf4j.simple" */
module org.slf4j.simple {
  requires org.slf4j;
  // Registers SimpleServiceProvider so ServiceLoader lookups for SLF4JServiceProvider can find it.
  provides com.fenralix.libs.slf4j.spi.SLF4JServiceProvider with
      com.fenralix.libs.slf4j.simple.SimpleServiceProvider;
}
