#!/usr/bin/env python3
"""Store stand-in: a small replacement for the web store's JSON API that the app calls at
Resource.BASE_URL. It is not the store's code. Every answer is computed from catalog.json beside
it; accounts, addresses and reviews written by the app live in memory until the server stops.

Usage: store.py [PORT]   (0 or nothing: a free port). Prints "PORT <n>" once it listens.
The app reaches it through the JVM's http.proxyHost/http.proxyPort, so request lines arrive in
absolute form (GET http://storedemo.example/...). Query values are taken raw, as PHP would.
"""
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote_plus, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'catalog.json'), encoding='utf-8') as f:
    DATA = json.load(f)
with open(os.path.join(HERE, 'placeholder.png'), 'rb') as f:
    PLACEHOLDER = f.read()
HOST = 'http://storedemo.example/'
LOCK = threading.Lock()
PRODUCTS = {p['pid']: p for p in DATA['products']}


def parse_query(text):
    params = {}
    for pair in text.split('&'):
        if pair:
            key, _, value = pair.partition('=')
            params[unquote_plus(key)] = unquote_plus(value)
    return params


def money(amount, q):
    code = q.get('cur_code') or DATA['base_currency']
    cur = DATA['currencies'].get(code, DATA['currencies'][DATA['base_currency']])
    return '%s%.2f' % (cur['symbol'], amount * cur['rate'])


def unit_price(p):
    return p.get('special_price', p['price'])


def reviews_of(pid):
    return [r for r in DATA['reviews'] if r['pid'] == pid and r['approved']]


def vote_percent(rating, option):
    return (rating['values'].index(int(option)) + 1) * 20


def review_summary(pid):
    percents = [vote_percent(rating, r['votes'][rating['id']])
                for r in reviews_of(pid) for rating in DATA['rating_form'] if rating['id'] in r['votes']]
    return sum(percents) // len(percents) if percents else 0


def conf_attr(p):
    result = []
    for code in p.get('configurable', []):
        attr = DATA['attributes'][code]
        values = []
        for v in p['variants']:
            if v[code] not in values:
                values.append(v[code])
        result.append({'label': attr['label'], 'attribute_code': code, 'attribute_id': attr['id'],
                       'options': [{'label': attr['options'][v], 'value': v, 'pricing_value': ''} for v in values]})
    return result


def image_url(p, n):
    return '%smedia/catalog/product/%s_%d.png' % (HOST, p['pid'], n)


def product_json(p, q):
    images = [{'image': image_url(p, n)} for n in range(1, p['images'] + 1)]
    return {
        'pid': p['pid'], 'name': p['name'],
        'price': {'regular_price': money(p['price'], q),
                  'special_price': money(p['special_price'], q) if 'special_price' in p else None},
        'image': images[0]['image'], 'image_gallary': images, 'inStock': str(p['stock']),
        'desc': p['desc'], 'shotDesc': p['shotDesc'],
        'reviewCount': str(len(reviews_of(p['pid']))), 'reviewSummary': str(review_summary(p['pid'])),
        'relatedProducts': p['related'], 'confAttr': conf_attr(p),
    }


def page_of(products, q):
    """One page of products; the first item carries the count of all matches."""
    limit = int(q.get('limit') or 5)
    page = int(q.get('page') or 1)
    chosen = [product_json(p, q) for p in products[(page - 1) * limit:page * limit]]
    if chosen:
        chosen[0]['productCount'] = str(len(products))
    return chosen


def category_ids(cat_id):
    def walk(nodes, inside):
        ids = []
        for node in nodes:
            hit = inside or node['id'] == cat_id
            if hit:
                ids.append(node['id'])
            ids += walk(node['children'], hit)
        return ids
    return walk(DATA['categories'], False)


def in_category(cat_id):
    ids = category_ids(cat_id)
    return [p for p in DATA['products'] if p['category'] in ids]


def by_ids(text):
    return [PRODUCTS[i.strip()] for i in text.split(',') if i.strip() in PRODUCTS]


def category_tree(nodes):
    return [{'id': n['id'], 'name': n['name'], 'hasChildren': 'true' if n['children'] else 'false',
             'children': category_tree(n['children'])} for n in nodes]


def user_by(key, value):
    return next((u for u in DATA['users'] if u[key] == value), None)


def attribute_options(q):
    """The chosen option of one configurable attribute, and the options of the next one that the
    product's variants allow with it."""
    p = PRODUCTS.get(q.get('product_id'))
    codes = p.get('configurable', []) if p else []
    code = q.get('attribute_code')
    if code not in codes or codes.index(code) + 1 >= len(codes):
        return []
    following = codes[codes.index(code) + 1]
    chosen = [v for v in p['variants'] if v[code] == q.get('option')]
    values = []
    for v in chosen:
        if v[following] not in values:
            values.append(v[following])
    attrs = DATA['attributes']
    return [{'attribute_code': code, 'options': [{'label': attrs[code]['options'].get(q.get('option'), ''), 'value': q.get('option')}]},
            {'attribute_code': following, 'label': attrs[following]['label'],
             'options': [{'label': attrs[following]['options'][v], 'value': v} for v in values]}]


def cart(form):
    q = {'cur_code': form.get('cur_code', '')}
    lines = []
    subtotal = 0.0
    for item in json.loads(form.get('cartData') or '{}').get('product', []):
        p = PRODUCTS.get(str(item.get('id')))
        if not p:
            continue
        qty = int(item.get('qty') or 0)
        row = unit_price(p) * qty
        subtotal += row
        attr = []
        for chosen in item.get('confAttr', []):
            a = next((a for a in DATA['attributes'].values() if a['id'] == chosen['id']), None)
            if a:
                attr.append({'label': a['label'], 'value': a['options'].get(chosen['option'], '')})
        lines.append({'id': p['pid'], 'qty': str(qty), 'name': p['name'], 'price': money(unit_price(p), q),
                      'rowtotal': money(row, q), 'thumbnail': image_url(p, 1), 'attr': attr})
    shipping = DATA['shipping_rate'] if lines else 0.0
    percent = DATA['coupons'].get(form.get('couponCode', ''))
    discount = round(subtotal * percent / 100, 2) if percent is not None else 0.0
    return {'cart': {'grand_total': money(subtotal + shipping - discount, q), 'subtotal': money(subtotal, q),
                     'shipping': {'rate': money(shipping, q)}, 'products': lines,
                     'coupon': {'code': form['couponCode'], 'discount': '-' + money(discount, q)} if percent is not None else None}}


def answer(q):
    task = q.get('task', '')
    if task == 'getCategories':
        return category_tree(DATA['categories'])
    if task == 'getBestSelling':
        return page_of(sorted(DATA['products'], key=lambda p: -p['sold']), q)
    if task == 'getNewArrivalProducts':
        return page_of(sorted(DATA['products'], key=lambda p: p['added'], reverse=True), q)
    if task == 'getProducts':
        return page_of(in_category(q.get('category_id', '')), q)
    if task == 'searchProduct':
        word = q.get('search', '').lower()
        return page_of([p for p in DATA['products'] if word and word in p['name'].lower()], q)
    if task in ('getWishlistProducts', 'getRelatedProducts'):
        return page_of(by_ids(q.get('pids') or q.get('product_ids') or ''), q)
    if task == 'getFilterProducts':
        wanted = {k: v for k, v in q.items() if k in DATA['attributes']}
        return page_of([p for p in in_category(q.get('cat', ''))
                        if all(p['attrs'].get(k) == v for k, v in wanted.items())], dict(q, limit=len(DATA['products'])))
    if task == 'getFilters':
        if not category_ids(q.get('cat_id', '')):
            return {}
        filters = [{'label': a['label'], 'attrib_code': code,
                    'options': [{'label': label, 'value': value} for value, label in a['options'].items()]}
                   for code, a in DATA['attributes'].items() if a['filter']]
        return {'id': json.dumps(filters)}
    if task == 'getProductAttribOption':
        return attribute_options(q)
    if task == 'doLogin':
        u = user_by('email', q.get('username'))
        if u and u['password'] == q.get('password'):
            return {'id': u['id'], 'name': u['firstname'] + ' ' + u['lastname']}
        return {'id': None, 'name': None}
    if task == 'doRegister':
        if not all(q.get(k) for k in ('fname', 'lname', 'email', 'pwd')):
            return {'regStatus': '0'}
        if user_by('email', q['email']):
            return {'regStatus': '-1'}
        DATA['users'].append({'id': str(max([int(u['id']) for u in DATA['users']] + [0]) + 1), 'firstname': q['fname'], 'lastname': q['lname'],
                              'email': q['email'], 'password': q['pwd'], 'address': None})
        return {'regStatus': '1'}
    if task == 'getUserAddress':
        u = user_by('id', q.get('user_id'))
        return {'shippingAddress': u['address'] if u else None}
    if task == 'doUpdateAddress':
        u = user_by('id', q.get('user_id'))
        if not u:
            return {'updateStatus': '0'}
        if q.get('default_shipping') == 'true':
            u['address'] = {k: q.get(k, '') for k in ('firstname', 'lastname', 'telephone', 'company', 'street',
                                                       'city', 'region', 'country_id', 'postcode')}
        return {'updateStatus': '1'}
    if task == 'getRatingForm':
        return [{'ratingCode': r['code'], 'ratingId': r['id'], 'ratingValues': json.dumps(r['values'], separators=(',', ':'))}
                for r in DATA['rating_form']]
    if task == 'doRating':
        if q.get('product_id') not in PRODUCTS:
            return ''
        review = {'pid': q['product_id'], 'nickname': q.get('nickname', ''), 'title': q.get('title', ''),
                  'details': q.get('detail', ''), 'user': q.get('user_id', ''), 'approved': False,
                  'votes': json.loads(q.get('ratings') or '{}')}
        DATA['reviews'].append(review)
        return {'status': 'pending'}
    if task == 'getProductRating':
        return [{'title': r['title'], 'nickname': r['nickname'], 'details': r['details'],
                 'vote': [{'code': rating['code'], 'percent': str(vote_percent(rating, r['votes'][rating['id']]))}
                          for rating in DATA['rating_form'] if rating['id'] in r['votes']]}
                for r in reviews_of(q.get('product_id'))]
    if task == 'getLanguages':
        return DATA['languages']
    if task == 'getCurrency':
        return {code: c['name'] for code, c in DATA['currencies'].items()}
    if task == 'getMyOrders':
        return [{'id': o['id'], 'order_status': o['status'],
                 'items': [{'qty': str(i['qty']), 'product_name': PRODUCTS[i['pid']]['name'],
                            'price': money(unit_price(PRODUCTS[i['pid']]), q),
                            'item_subtotal': money(unit_price(PRODUCTS[i['pid']]) * i['qty'], q)} for i in o['items']]}
                for o in DATA['orders'] if o['user'] == q.get('user_id')]
    return None


class Handler(BaseHTTPRequestHandler):
    def send(self, status, body, kind='application/json'):
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def handle_task(self, q):
        with LOCK:
            result = answer(q)
        if result is None:
            self.send(404, b'')
        else:
            self.send(200, (result if isinstance(result, str) else json.dumps(result)).encode('utf-8'))

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path.startswith('/media/'):
            self.send(200, PLACEHOLDER, 'image/png')
        elif url.path.endswith('.php'):
            self.handle_task(parse_query(url.query))
        else:
            self.send(404, b'')

    def do_POST(self):
        length = int(self.headers.get('Content-Length') or 0)
        form = parse_query(self.rfile.read(length).decode('utf-8'))
        query = parse_query(urlsplit(self.path).query)
        if form.get('task') == 'placeOrder55':
            form.setdefault('cur_code', query.get('cur_code', ''))
            with LOCK:
                body = json.dumps(cart(form)).encode('utf-8')
            self.send(200, body)
        else:
            self.handle_task(dict(query, **form))

    def log_message(self, fmt, *args):
        pass


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print('PORT %d' % server.server_address[1], flush=True)
    server.serve_forever()
