def mapped = new File(basedir, 'target/classes/mapped.properties').text.readLines()
assert mapped == [
    'api.release=2.0',
    'core.release=4.7.1-final',
    'web.release=${web.release}',
    'envResult=from-env',
    'sysResult=from-d',
    'pomWins=from-pom',
    'apiAlt=2',
    'webAlt=unknown',
]
