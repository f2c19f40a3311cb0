<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE properties SYSTEM "http://java.sun.com/dtd/properties.dtd">
<properties>
  <comment>stand-in run: every host goes to the stand-in server (stubs/StandInServer.java) on 127.0.0.1:8090</comment>
  <entry key="proxies">127.0.0.1:8090</entry>
  <entry key="*">true</entry>
</properties>
